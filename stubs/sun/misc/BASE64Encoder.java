// Stands in for the JDK-internal sun.misc.BASE64Encoder: base64 by java.util.Base64, with "\n"
// after every 76 characters and no trailing line break.
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return new String(Base64.getMimeEncoder(76, new byte[] {'\n'}).encode(data),
                java.nio.charset.StandardCharsets.US_ASCII);
    }
}
