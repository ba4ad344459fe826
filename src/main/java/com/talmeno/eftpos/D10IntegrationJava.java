/*
 * Starts the D10 API: initialize logs the version, loads D10Configuration, starts the PosCom
 * singleton and then boots a Grizzly server serving D10ApiApplication under /api/. Configuration
 * must load first because the server port comes from D10Configuration.ApiPort. bootServer then
 * parks the thread, so initialize does not return while the server runs.
 */
package com.talmeno.eftpos;

import api.D10ApiApplication;

import comm.PosCom;

import d10.D10LogUtil;

import java.net.URI;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import utils.D10Configuration;

public class D10IntegrationJava {

	static String version = "0.4.3";

	static HttpServer server;

	/**
	 * Starts Grizzly HTTP server exposing JAX-RS resources defined in this
	 * application and blocks the calling thread.
	 */

	private static void bootServer() throws Exception {

		final URI BASE_URI = URI.create("http://0.0.0.0:"
				+ D10Configuration.ApiPort + "/api/");

		// grizzly 2 initialization
		server = GrizzlyHttpServerFactory.createHttpServer(BASE_URI,
				createApp());

		try {
			D10LogUtil.log.info("Acme D10IntegrationJavaApi");
			D10LogUtil.log.info("D10 Api started at " + BASE_URI);
			// Sleeping Long.MAX_VALUE ms keeps the thread parked; only an interruption reaches the
			// catch, which shuts the server down.
			Thread.sleep(Long.MAX_VALUE);
		} catch (Exception ex) {
			D10LogUtil.log.error("Error occurred while starting Jetty", ex);
			server.shutdownNow();
		}
	}

	/**
	 * Set up your application and return it.
	 * 
	 */
	public static ResourceConfig createApp() {
		return new D10ApiApplication();
	}

	public static void initialize() throws Exception {
		try {
			D10LogUtil.log.info("Application Starting...");
			D10LogUtil.log.info("D10 Api Version: " + version);
			D10Configuration.LoadConfig();

			PosCom posCom = PosCom.getInstance();
			posCom.StartPosCom();

			bootServer();
		} catch (Exception e) {
			D10LogUtil.log.error("Error" + e.getMessage(), e);
		}
	}
}
