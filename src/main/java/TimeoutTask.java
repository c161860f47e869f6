/**
 * 验证码表单的超时：到时它仍是表单的计时线程时，清除它、通知回调并回到上一屏。
 */
final class TimeoutTask implements Runnable {

	private final VerificationForm form;

	TimeoutTask(VerificationForm form) {
		this.form = form;
	}

	public void run() {
		try {
			// Sleeps for the form's timeout. An interrupt returns at once, so interrupting this
			// thread cancels the timeout without touching the form.
			Thread.sleep(VerificationForm.getTimeoutMillis(form));
		} catch (InterruptedException e) {
			return;
		}
		Thread current = Thread.currentThread();
		// Only the thread still registered as the form's timer acts; a replaced or cleared timer
		// stays silent.
		if (VerificationForm.getTimerThread(form) != current) {
			return;
		}
		VerificationForm.clearTimerThread(form, current);
		VerifyCallback callback = VerificationForm.getCallback(form);
		if (callback != null) {
			callback.verify(null);
		}
		form.display.setCurrent(form.previous);
	}
}
