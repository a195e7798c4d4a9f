package com.welvoza.d1;

/**
 * 一括巡回の状況を一行、画面のリストに足す (handler 経由で UI スレッドで動く)
 * code 600 : 途中経過、900 : 終了 (どちらも一行足すだけ)
 */
class StatusUpdater implements Runnable {
	private ActivityBigjob activity;
	private String message;

	StatusUpdater(ActivityBigjob activity, int code, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		activity.adapter.add(message);
	}
}
