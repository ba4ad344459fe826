/*
 * Holds an integer type code and a string naming the score to use, each behind a final getter and
 * setter.
 */
package apiresources;

public class PuanSecimBilgi {
	private int tip;
	private String kullanilacakPuan;
	
	public final int gettip() {
		return tip;
	}

	public final void settip(int value) {
		tip = value;
	}	
	
	
	public final String getkullanilacakPuan() {
		return kullanilacakPuan;
	}

	public final void setkullanilacakPuan(String value) {
		kullanilacakPuan = value;
	}

}
