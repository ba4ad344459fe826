package api;

import apiresources.D10ApiResource;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * The REST application: the D10 resource, with JSON read and written by Jackson 1 so the
 * codehaus @JsonProperty names hold.
 */
public class D10ApiApplication extends ResourceConfig {
	public D10ApiApplication() {
		register(D10ApiResource.class);
		register(JacksonJsonProvider.class);
	}
}
