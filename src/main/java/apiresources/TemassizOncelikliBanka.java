/*
 * Data holder whose two public string fields Jackson binds to the JSON keys Aid and BankaEFTKodu.
 */
package apiresources;

import org.codehaus.jackson.annotate.JsonProperty;

public class TemassizOncelikliBanka {
    public TemassizOncelikliBanka() {
    }

    @JsonProperty("Aid")
    public String Aid;

    @JsonProperty("BankaEFTKodu")
    public String BankaEFTKodu;
}
