package apiresources;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One slip block from the terminal (type, block number, slip data as hex) or, once joined, a
 * whole slip with its parsed lines.
 */
public class SlipInfo {
	@JsonProperty("BlockNo")
	public int blockNo;
	private int type;
	private String slipData;
	private List<ParsedSlipLine> parsedSlipLines;

	@JsonProperty("Type")
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@JsonProperty("SlipData")
	public String getSlipData() {
		return slipData;
	}

	public void setSlipData(String slipData) {
		this.slipData = slipData;
	}

	@JsonProperty("ParsedSlipLines")
	public List<ParsedSlipLine> getParsedSlipLines() {
		return parsedSlipLines;
	}

	public void setParsedSlipLines(List<ParsedSlipLine> parsedSlipLines) {
		this.parsedSlipLines = parsedSlipLines;
	}
}
