/*
 * Pairs a tag number with a mandatory flag. The one-argument constructor marks the tag mandatory,
 * and the no-argument one gives tag 0, not mandatory.
 */
package d10.constants;

public class RequiredMessage {
	public int tag;
	public boolean isMandatory;
	
	public RequiredMessage()
	{
		tag = 0;
		isMandatory = false;
	}
	
	public RequiredMessage(int _tag)
	{
		tag = _tag;
		isMandatory = true;
	}
	
	public RequiredMessage(int _tag,boolean _isMandatory)
	{
		tag = _tag;
		isMandatory = _isMandatory;
	}
}
