/*
 * Asks CUPS for the state of one job on the printer whose description matches the request, falling
 * back to the default printer. It maps that state to a small code paired with an HTTP status. One
 * static CupsClient is built at class load and shared by every call.
 */
package com.samsung.FlipCupsServer.resource;

import com.samsung.FlipCupsServer.model.JobStatusResult;

import java.util.List;

import org.apache.log4j.Logger;
import org.cups4j.CupsClient;
import org.cups4j.CupsPrinter;
import org.cups4j.JobStateEnum;

public class CupsGetJobStatus {
	static final Logger log = Logger.getLogger(CupsGetJobStatus.class);

	/**
	 * Left null if construction fails; every later call then throws inside the try and returns -1
	 * with HTTP 500.
	 */
	static CupsClient cupsclient;

	static {
		try {
			cupsclient = new CupsClient();
		} catch (Exception e) {
			log.info("\tFailed to create CupsClient : " + e);
			e.printStackTrace();
		}
	}

	public JobStatusResult jobStatus(int jobid, String printerdesc) {
		int ret = 0;
		String printername = null;
		JobStatusResult result = new JobStatusResult();

		try {
			log.info("\t(start) access cups server / jobID: " + jobid);
			List<CupsPrinter> cupsprinters = cupsclient.getPrinters();
			CupsPrinter selectedPrinter = cupsclient.getDefaultPrinter();

			// If several printers share the description, the last one wins; with no match,
			// printername stays null and appears that way in the log.
			for (CupsPrinter cupsprinter : cupsprinters) {
				if (cupsprinter.getDescription().equals(printerdesc)) {
					selectedPrinter = cupsprinter;
					printername = cupsprinter.getName();
				}
			}

			JobStateEnum jobstate = selectedPrinter.getJobStatus(jobid);
			log.info("\t(end) access cups server / jobID: " + jobid);

			// Any state outside these seven, or a null one, leaves ret at 0, which becomes HTTP
			// 412 below.
			if (jobstate == JobStateEnum.PENDING) {
				ret = 3;
			} else if (jobstate == JobStateEnum.PENDING_HELD) {
				ret = 4;
			} else if (jobstate == JobStateEnum.PROCESSING) {
				ret = 5;
			} else if (jobstate == JobStateEnum.PROCESSING_STOPPED) {
				ret = 6;
			} else if (jobstate == JobStateEnum.CANCELED) {
				ret = 7;
			} else if (jobstate == JobStateEnum.ABORTED) {
				ret = 8;
			} else if (jobstate == JobStateEnum.COMPLETED) {
				ret = 9;
			}
		} catch (Exception ex) {
			ret = -1;
			log.info("[getjobstate] JobID" + jobid + " exception: " + ex);
			result.setJobStatus(ret);
			result.setHttpCode(500);
			return result;
		}
		log.info("[getjobstate] jobid: " + jobid + ", printerdesc: " + printerdesc + ", printername: " + printername);
		log.info("[getjobstate] ret: " + ret);

		if (ret >= 3 && ret <= 9) {
			result.setJobStatus(ret);
			result.setHttpCode(200);
		} else if (ret == 0) {
			result.setJobStatus(ret);
			result.setHttpCode(412);
		} else {
			result.setJobStatus(ret);
			result.setHttpCode(500);
		}

		return result;
	}
}
