/*
 * Holds one element of the KullanilacakPuanBilgi array in D10Request: a text value and an int
 * type. Both are bound to lowercase JSON names through annotations on the getter and setter alike,
 * and a missing tip reads as 0.
 */
package apiresources;

import org.codehaus.jackson.annotate.JsonProperty;

public class KullanilacakPuanBilgi {
    private String kullanilacakPuan;
    private int tip;

    @JsonProperty("kullanilacakPuan")
    public String getKullanilacakPuan() {
        return kullanilacakPuan;
    }

    @JsonProperty("kullanilacakPuan")
    public void setKullanilacakPuan(String kullanilacakPuan) {
        this.kullanilacakPuan = kullanilacakPuan;
    }

    @JsonProperty("tip")
    public int getTip() {
        return tip;
    }

    @JsonProperty("tip")
    public void setTip(int tip) {
        this.tip = tip;
    }

    @Override
    public String toString() {
        return "ClassPojo [kullanilacakPuan = " + kullanilacakPuan + ", tip = " + tip + "]";
    }
}
