package app.ui;

/**
 * Screen side of a SubmitTask: showProgress runs before the request, onSubmitResult with the
 * reply text after it.
 */
interface SubmitListener {
	void showProgress();

	void onSubmitResult(String result);
}
