/*
 * Sink for ad events; DefaultEventReporter sends them to the stats server.
 */
package com.calvolio.ad.report;

public interface EventReporter {

	void report(String channel, String event, String contentId, String packageName);
}
