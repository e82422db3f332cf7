package app.ui;

/** BaseActivity under its second name. */
public abstract class BaseTrackingActivity extends BaseActivity {}
