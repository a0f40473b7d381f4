package net.mirerex.cheyouyou.activity;

/**
 * 道路救援页面
 */
public class RoadRescueActivity extends BaseActivity {}
