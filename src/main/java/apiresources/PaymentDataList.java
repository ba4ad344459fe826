package apiresources;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One tag of a terminal reply: Tag is upper-case hex (e.g. "DFEE29"), Value its display text and
 * ParsedValue its decoded form. Lists of these are Java-serialized into the D10 table.
 */
public class PaymentDataList implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tag;
	private String description;
	private String value;
	private Object parsedValue;

	@JsonProperty("Tag")
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@JsonProperty("Description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@JsonProperty("Value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@JsonProperty("ParsedValue")
	public Object getParsedValue() {
		return parsedValue;
	}

	public void setParsedValue(Object parsedValue) {
		this.parsedValue = parsedValue;
	}
}
