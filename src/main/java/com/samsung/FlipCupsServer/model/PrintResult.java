/*
 * Carries a CUPS job id and the HTTP status code that the print endpoint answers with.
 */
package com.samsung.FlipCupsServer.model;

public class PrintResult {
	int jobid;
	int httpcode;

	public void setJobId(int jobid) {
		this.jobid = jobid;
	}

	public int getJobId() {
		return this.jobid;
	}
	
	public void setHttpCode(int code) {
		this.httpcode = code;
	}

	public int getHttpCode() {
		return this.httpcode;
	}
}
