/*
 * A plain bean for one decoded slip line; each getter carries a @JsonProperty name, so Jackson
 * writes the fields under capitalised keys such as LineIndex and DecodedData, and the setters fill
 * it one field at a time.
 */
package apiresources;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One slip line: format (print size), order (1 left, 2 right, 3 centre), length, the text as hex
 * and decoded.
 */
public class ParsedSlipLine {
	/**
	 * No base or range is enforced here.
	 */
	private int lineIndex;
	private int format;
	private int order;
	/**
	 * Stored as given; nothing here checks it against the length of data or decodedData.
	 */
	private int length;
	private String data;
	private String decodedData;

	@JsonProperty("LineIndex")
	public int getLineIndex() {
		return lineIndex;
	}

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	@JsonProperty("Format")
	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	@JsonProperty("Order")
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@JsonProperty("Length")
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	@JsonProperty("Data")
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@JsonProperty("DecodedData")
	public String getDecodedData() {
		return decodedData;
	}

	public void setDecodedData(String decodedData) {
		this.decodedData = decodedData;
	}
}
