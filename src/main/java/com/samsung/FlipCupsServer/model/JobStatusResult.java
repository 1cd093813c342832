/*
 * Carries a numeric job status and the HTTP status code that the job-state endpoint answers with.
 */
package com.samsung.FlipCupsServer.model;

public class JobStatusResult {
	int jobstatus;
	int httpcode;

	public void setJobStatus(int status) {
		this.jobstatus = status;
	}

	public int getJobStatus() {
		return this.jobstatus;
	}
	
	public void setHttpCode(int code) {
		this.httpcode = code;
	}

	public int getHttpCode() {
		return this.httpcode;
	}
}
