/*
 * Prints a file from one fixed image directory as an A4 job with the requested number of copies.
 * The job goes to the CUPS printer whose description matches, or to the default printer. The file
 * name is checked against the directory before the file is opened, and the outcome is a job id
 * plus the HTTP status the caller returns. Like the status helper, it keeps one static CupsClient
 * built at class load.
 */
package com.samsung.FlipCupsServer.resource;

import com.samsung.FlipCupsServer.model.PrintResult;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.cups4j.CupsClient;
import org.cups4j.CupsPrinter;
import org.cups4j.PrintJob;
import org.cups4j.PrintRequestResult;

public class CupsPrint {
	static final Logger log = Logger.getLogger(CupsPrint.class);

	static CupsClient cupsclient;

	static {
		try {
			cupsclient = new CupsClient();
		} catch (Exception e) {
			log.info("\tFailed to create CupsClient : " + e);
			e.printStackTrace();

		}
	}

	public PrintResult print(int copies, String printerdesc, String filename) {
		PrintResult result = new PrintResult();
		int jobid = -1;

		log.info("[print] Entry");
		log.info("[print] : " + filename);
		log.info("[print] copies: " + copies);

		try {
			log.info("  (start) : " + filename);
			
			List<CupsPrinter> cupsprinters = cupsclient.getPrinters();
			CupsPrinter selectedPrinter = cupsclient.getDefaultPrinter();

			// The last printer whose description matches wins; a null description throws here and
			// ends in the 500 branch.
			for (CupsPrinter cupsprinter : cupsprinters) {
				if (cupsprinter.getDescription().equals(printerdesc)) {
					selectedPrinter = cupsprinter;
				}
			}
			
			String basedir = "/Applications/NetPrinting/images/";
			String filepath = basedir + filename;

			// Normalizing resolves dot segments first, so a name such as ../x.pdf lands outside
			// basedir and is rejected, as is a name that resolves to the directory itself.
			Path basepath = Paths.get(basedir).normalize();
			Path imagepath = Paths.get(filepath).normalize();
			if (!imagepath.startsWith(basepath) || imagepath.equals(basepath)) {
				throw new FileNotFoundException(filename);
			}

			FileInputStream filein = new FileInputStream(imagepath.toFile());
			PrintJob printjob = new PrintJob.Builder(filein).
					jobName("FlipPrinting").
					copies(copies).build();

			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("job-attributes", "media:keyword:iso-a4");

			printjob.setAttributes(attributes);
			PrintRequestResult print_result;
			try {
				print_result = selectedPrinter.print(printjob);
			} finally {
				// Closed whether or not print throws, so a failed request leaves no file open.
				filein.close();
			}

			log.info("[print] print_result: " + print_result.toString());
			log.info("[print] jobid: " + print_result.getJobId());
			jobid =print_result.getJobId();
			log.info("  (end) : " + filename);

			// When CUPS answers but reports failure, the job id it returned is still passed on,
			// paired with 412.
			if (print_result.isSuccessfulResult()) {
				result.setJobId(jobid);
				result.setHttpCode(200);
			} else {
				result.setJobId(jobid);
				result.setHttpCode(412);
			}

		} catch (Exception ex) {
			log.info("[print] exception: " + ex);
			// jobid is still -1 unless CUPS had already returned an id before the failure.
			result.setJobId(jobid);
			result.setHttpCode(500);
		}
		return result;
	}

}
