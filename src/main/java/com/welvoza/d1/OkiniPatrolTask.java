package com.welvoza.d1;

/**
 * お気に入りスレの一括巡回 (別スレッドで動く)
 */
class OkiniPatrolTask implements Runnable {
	private ActivityBigjob activity;

	OkiniPatrolTask(ActivityBigjob activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.patrolOkini();
	}
}
