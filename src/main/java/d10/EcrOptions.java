/*
 * Holds ECR option switches as public boolean fields, each false by default; no methods are shown,
 * so this class only carries values for code that reads or sets them.
 */
package d10;

public class EcrOptions {
	public boolean OtomatikGunSonuKasadanBaslatilacak;
	public boolean OtomatikUzaktanYuklemeParametreSadeceKasadanBaslatilacak;
	public boolean PosDurumBilgilendirmeMesajiGondersin;
	public boolean PosBilgiSorguMesajiGondersin;
	public boolean SliplerPostaBasilacak;
	public boolean UnattendedPos;
	public boolean TusTakimiKilitlenmesin;
	public boolean BankaListesindeTumBankaListesiGonderilsin;
	public boolean BilgiSorguMesajiIcerisindePuanBilgileriGonderilsin;
	public boolean GrafikLogoDestekleniyor;
	public boolean IadeIslemMenusuDestekleniyor;
	
	
}
