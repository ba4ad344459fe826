/*
 * Carries one request outcome, written as JSON under ResultCode and ResultDesc.
 */
package apiresources;

import d10.ErrorCodes;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Outcome of one request: a d10.ErrorCodes code and its text.
 */
public class Result {
	/**
	 * Integer, so the empty constructor leaves it null.
	 */
	private Integer resultCode;
	private String resultDesc;

	public Result() {
	}

	/**
	 * The description is looked up once here; a later setResultCode leaves it unchanged.
	 */
	public Result(int resultCode) {
		this.resultCode = resultCode;
		this.resultDesc = ErrorCodes.ResultDesc.get(resultCode);
	}

	@JsonProperty("ResultCode")
	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	@JsonProperty("ResultDesc")
	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
}
