/*
 * Declares an activity that adds no members of its own to BaseActivity.
 */
package net.mirerex.cheyouyou.activity;

public class DesignatedDrivingActivity extends BaseActivity {

    
}
