/*
 * A ListView whose header shows a bitmap scaled to the screen width, with a button that opens
 * EditSelfInfoActivity. When the list is at its top, a downward drag stretches the header image by
 * up to 1.5 times its height and moves the pull-to-scale area with it. On release, a Handler loop
 * shrinks the image back in 20 ms steps until it reaches its fitted size. The header is built by
 * initHead, either from the headimage attribute at construction or later through setImageId or
 * setImageBitmap. onTouchEvent and the mHandler loop share the matrices, scaleY and isBacking, and
 * a new drag cannot start while isBacking is true.
 */
package net.mirerex.cheyouyou.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.selfcenter.EditSelfInfoActivity;

/**
 * 描述:个人中心顶部图片展示
 */
public class ImgListView extends ListView {
    private Context mContext;
    private AttributeSet attrs;

    private int mImageId;
    private View headerView;
    private ImageView imageView;
    //跳转到个人信息编辑的按钮
    private ImageButton mToSelfInfo;
    //下拉缩放区域
    private RelativeLayout mPullToScale;
    //顶部图片资源
    private Bitmap bmp;

    /**
     * Gates all drag handling in onTouchEvent; it becomes true once initHead adds a header and
     * then stays true.
     */
    private boolean isHaveHead = false;

    private float imgHeight;
    private float imgWidth;

    /**
     * Downward drag distance in pixels at the last stretching move; the back-scale loop shrinks it
     * towards 0.
     */
    private float scaleY = 0;
    private boolean isBacking = false;

    private Matrix matrix = new Matrix();
    private Matrix currentMatrix = new Matrix();
    private Matrix defaultMatrix = new Matrix();

    /**
     * Set to MODE_DRAG on ACTION_DOWN only if the image top is on screen; ACTION_UP and
     * ACTION_POINTER_UP reset it to 0.
     */
    private int mode = 0;
    private final int MODE_DRAG = 1;

    private PointF startPoint = new PointF();

    float newScale = 1;
    float scale = 1;

    private int displayWidth;

    //下拉缩放区域移动的距离
    private int mTranslationY;
    //下拉缩放区域相距顶部的距离
    private int mTop;

    public ImgListView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * 初始化View，默认头部为空
     *
     * @param context
     * @param attrs
     */
    public ImgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.attrs = attrs;
        initView();
    }

    public ImgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        this.attrs = attrs;
        initView();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
    }

    /**
     * 设置头部图片的来源Id
     */
    public void setImageId(int id) {
        this.mImageId = id;
        this.bmp = BitmapFactory.decodeResource(getResources(), mImageId);
        // The old header is removed before a new one is inflated, so the list holds only one image
        // header.
        if (isHaveHead) {
            removeHeaderView(headerView);
        }

        initHead();
    }

    /**
     * 设置头部图片的bitmap
     */
    public void setImageBitmap(Bitmap bit) {
        this.bmp = bit;
        if (isHaveHead) {
            removeHeaderView(headerView);
        }

        initHead();
    }

    private void initView() {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWm.getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;

        // With the one-argument constructor attrs is null, so the styled attributes give default
        // values, mImageId stays 0 and no header is built.
        TypedArray a = mContext.obtainStyledAttributes(attrs,
                R.styleable.ImgListView);

        mImageId = a.getResourceId(R.styleable.ImgListView_headimage, 0);
        a.recycle();

        if (bmp == null && mImageId != 0) {
            bmp = BitmapFactory.decodeResource(getResources(), mImageId);
            initHead();
        }
    }

    private void initHead() {
        headerView = LayoutInflater.from(mContext).inflate(R.layout.top_img, null);
        imageView = (ImageView) headerView.findViewById(R.id.imageView);
        mToSelfInfo = (ImageButton) headerView.findViewById(R.id.right_arrow);
        mPullToScale = (RelativeLayout) headerView.findViewById(R.id.rl_pull_to_scale);

        // Example: a 1080-pixel display with a 540×300 bitmap gives scale 2, so the image view
        // becomes 1080×600.
        float scale = (float) displayWidth / bmp.getWidth();

        // Set, not post: a header built again starts from the new bitmap, not the old fit.
        matrix.setScale(scale, scale, 0, 0);
        imageView.setImageMatrix(matrix);

        // Kept as the fitted state that the back-scale loop restores exactly when it finishes.
        defaultMatrix.set(matrix);

        imgHeight = bmp.getHeight() * scale;
        imgWidth = bmp.getWidth() * scale;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) imgWidth, (int) imgHeight);
        imageView.setLayoutParams(layoutParams);


        mToSelfInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditSelfInfoActivity.class);
                ((Activity) mContext).startActivity(intent);
            }
        });

        addHeaderView(headerView);
        isHaveHead = true;
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACK_SCALE:


                    // Halving scaleY each step gives a geometric decay; with imgHeight 400 and
                    // scaleY 200 the scales are 1.25, then about 1.12, 1.06 and so on, reaching
                    // the reset branch after seven steps.
                    float scale = (scaleY / 2 + imgHeight) / imgHeight;
                    if (scaleY > 0) {
                        isBacking = true;
                        matrix.set(currentMatrix);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                (int) (imgWidth * scale), (int) (imgHeight * scale));
                        imageView.setLayoutParams(layoutParams);
                        matrix.postScale(scale, scale, imgWidth / 2, 0);
                        imageView.setImageMatrix(matrix);

                        scaleY = scaleY / 2 - 1;

                        // Scales the release offset mTranslationY by the image's current height
                        // divided by 668, then moves the pull area to mTop plus that amount.
                        float v = (float) (imageView.getHeight() * 1.0 / 668);
                        mPullToScale.setY(mTop + mTranslationY * (v - 1));
                        // Schedules the next step 20 ms later, so the loop keeps running until
                        // scaleY drops to 0 or below.
                        mHandler.sendEmptyMessageDelayed(BACK_SCALE, 20);
                    } else {
                        scaleY = 0;

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) imgWidth, (int) imgHeight);
                        imageView.setLayoutParams(layoutParams);
                        matrix.set(defaultMatrix);
                        imageView.setImageMatrix(matrix);

                        // Puts the pull area back where it was at ACTION_DOWN, undoing the drag
                        // translation.
                        mPullToScale.setY(mTop);

                        isBacking = false;
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private static final int BACK_SCALE = 0;

    public View getHeaderView() {
        return headerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isHaveHead) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                scale = 1;
                // While shrinking back, a new touch passes straight to ListView without starting a
                // drag.
                if (isBacking) {
                    return super.onTouchEvent(ev);
                }

                int[] location = new int[2];
                imageView.getLocationInWindow(location);

                // A y of 0 or more in window coordinates means the header image top has not
                // scrolled above the window, so stretching is allowed only with the list at its
                // top.
                if (location[1] >= 0) {
                    mode = MODE_DRAG;
                    currentMatrix.set(imageView.getImageMatrix());
                    startPoint.set(ev.getX(), ev.getY());

                    mTop = mPullToScale.getTop();
                }


                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    float dis = ev.getY() - startPoint.y;

                    // Caps the stretch: the condition holds only while dis is no more than
                    // imgHeight, so newScale peaks at 1.5.
                    if (dis / 2 + imgHeight <= 1.5 * imgHeight) {
                        matrix.set(currentMatrix);
                        newScale = (dis / 2 + imgHeight) / imgHeight;
                        if (dis > 0) {
                            scaleY = dis;

                            // Sizing uses scale, which still holds the value from the previous
                            // move; the new value is copied into it after this event.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    (int) (scale * imgWidth), (int) (scale * imgHeight));
                            imageView.setLayoutParams(layoutParams);

                            matrix.postScale(scale, scale, imgWidth / 2, 0.0F);
                            imageView.setImageMatrix(matrix);

                        }
                    }

                    if (dis > 0 && scale != newScale) {
                        // The pull area moves half the finger distance, the same half that the
                        // image grows by in height.
                        mPullToScale.setTranslationY(dis / 2);
                    }

                    scale = newScale;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a second finger ends the drag, and later moves of the remaining finger
                // no longer stretch the image.
                mode = 0;
                break;

            case MotionEvent.ACTION_UP:
                // Saves how far the pull area moved from mTop, which the back-scale loop uses to
                // position it while shrinking.
                mTranslationY = (int) mPullToScale.getY() - mTop;
                mHandler.sendEmptyMessage(BACK_SCALE);
                mode = 0;
                break;

            default:
                break;
        }
        // The event always reaches ListView as well, so normal list scrolling continues during the
        // stretch.
        return super.onTouchEvent(ev);
    }
}
