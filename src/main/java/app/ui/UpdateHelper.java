package app.ui;

/** AppConfig under its second name: every member lives in AppConfig. */
public class UpdateHelper extends AppConfig {}
