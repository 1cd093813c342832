/*
 * Exposes two JSON GET endpoints under /api: one reports a print job's state, and the other
 * submits a file for printing. Each parses its numeric path segment and then runs its CUPS helper
 * inside a block synchronized on one static lock. It then turns the helper's result into a JSON
 * body whose HTTP status is the code the helper chose.
 */
package com.samsung.FlipCupsServer.resource;

import com.samsung.FlipCupsServer.model.JobStatusResult;
import com.samsung.FlipCupsServer.model.PrintResult;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.ws.WebServiceContext;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

@Path("/api")
public class Controller {
    static final Logger log = Logger.getLogger(Controller.class);
    
    /**
     * Static and shared by both endpoints, so across all Controller instances at most one status
     * query or print request talks to CUPS at a time.
     */
    static Object lock = new Object();

    @Resource
    WebServiceContext webServiceContext;
    
    @GET
    @Path("/getjobstate/{jobid}/{printerdesc}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
	public Response getJobState(@Context HttpServletRequest req, @PathParam("jobid") String jobid, @PathParam("printerdesc") String printerdesc) throws JSONException {
    	JSONObject jsonobj = new JSONObject();
    	// A non-numeric jobid throws NumberFormatException here, before the lock is taken, and
    	// this method does not catch it.
    	int getjobstate_jobid = Integer.parseInt(jobid);
    	
    	log.info("[getjobstate] jobid: " + jobid + ", printerdesc: " + printerdesc);
    	JobStatusResult result;
    	synchronized(lock) {
        	CupsGetJobStatus cupsGetJobStatus = new CupsGetJobStatus();
        	result = cupsGetJobStatus.jobStatus(getjobstate_jobid, printerdesc);
    	}
    	
    	jsonobj.put("jobstate", result.getJobStatus());
    	log.info("[getjobstate] ret: " + result.getJobStatus());
    	log.info("[getjobstate] result : " + result);
    	
		// The status is whatever the helper chose: for example, a completed job gives 200 with
		// jobstate 9, and a failed lookup gives 500 with jobstate -1.
		return Response.status(result.getHttpCode()).entity(jsonobj).build();
	}	
    
    @GET
    @Path("/print/{copies}/{printerdesc}/{filename}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
	public Response print(@Context HttpServletRequest req, @PathParam("copies") String copies, @PathParam("printerdesc") String printerdesc, @PathParam("filename") String filename) throws JSONException {
    	log.info("[print] Entry");
    	log.info("[print] : " + filename);
    	// Parsed outside the lock and not range-checked here; non-numeric input throws
    	// NumberFormatException.
    	int print_copies = Integer.parseInt(copies);
    	log.info("[print] copies: " + print_copies);
    	PrintResult result;
    	synchronized(lock) {
    		CupsPrint cupsPrint = new CupsPrint();
    		result = cupsPrint.print(print_copies, printerdesc, filename);
    	}
    	JSONObject jsonobj = new JSONObject();
    	jsonobj.put("jobid", result.getJobId());
    	log.info("[print] result : " + result);
    	
		return Response.status(result.getHttpCode()).entity(jsonobj).build();
	}
	
}
