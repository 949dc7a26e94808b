/*
 * Resends events that earlier reports failed to deliver; it runs through ThreadManager when
 * loadEvents finds saved events.
 */
package com.renlara.sdk.offerwalllibrary.manager;

import com.renlara.sdk.other.AbstractTaskHandler;
import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.EventReportTask;

import java.util.ArrayList;
import java.util.List;

class ResumeReportTask extends AbstractTaskHandler {

	final EventReportManager outer;

	ResumeReportTask(EventReportManager outer) {
		this.outer = outer;
	}

	@Override
	public Object execute(Object... params) {
		// Holding the manager's monitor keeps appendEvents and saveEvents out while the list is
		// copied, cleared and saved empty. A resend that fails is appended and saved again through
		// ReportEventCallback.
		synchronized (this.outer) {
			List<AdEvent> events = new ArrayList<AdEvent>(
					this.outer.savedEvents);
			this.outer.savedEvents.clear();
			this.outer.saveEvents();

			// 重新提交事件
			if (events.size() > 0) {
				EventReportTask eventReportTask = new EventReportTask();
				eventReportTask
						.setHandler(new ReportEventCallback(
								this.outer, events));
				eventReportTask.execute();
			}
			return null;
		}
	}
}
