/*
 * Holds a type code and two text values under lowercase JSON names. The accessors use lowercase
 * suffixes such as gettip and are final, so subclasses cannot override them. The @JsonProperty on
 * each getter sets the output name.
 */
package apiresources;

import org.codehaus.jackson.annotate.JsonProperty;

public class PuanBilgi {
    private int tip;
    private String aciklama;
    private String kullanilabilirPuan;

    @JsonProperty("tip")
    public final int gettip() {
        return this.tip;
    }

    public final void settip(int value) {
        this.tip = value;
    }

    @JsonProperty("aciklama")
    public final String getaciklama() {
        return this.aciklama;
    }

    public final void setaciklama(String value) {
        this.aciklama = value;
    }

    @JsonProperty("kullanilabilirPuan")
    public final String getkullanilabilirPuan() {
        return this.kullanilabilirPuan;
    }

    public final void setkullanilabilirPuan(String value) {
        this.kullanilabilirPuan = value;
    }

}
