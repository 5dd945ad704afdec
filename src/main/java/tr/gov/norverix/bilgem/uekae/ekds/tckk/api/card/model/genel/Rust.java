/*
 * Closed set of three constants, each pairing an int id with a display string. Static lookups work
 * by either key, and toString returns the display string.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel;

public enum Rust 
{
	BELIRSIZ(0, "BELİRSİZ"),
	COCUK(1, "ÇOCUK"),
	RESIT(2, "RESİT")
	;
	
	private final int id;
	private final String ad;
	
	private Rust(int id, String adi) 
	{
		this.id = id;
		this.ad = adi;
	}
	
	/**
	 * Null input returns null. Any other unmatched text, such as "x", falls back to BELIRSIZ. The
	 * comparison ignores case.
	 */
	public static Rust get(String adi)
	{
		if (adi == null)
			return null;
		
		for(Rust b : Rust.values())
		{
			if (b.getAd().equalsIgnoreCase(adi))
				return b;
		}
		return BELIRSIZ;
	}
	
	/**
	 * An id outside 0 to 2, such as 7 or -1, returns BELIRSIZ and never null.
	 */
	public static Rust get(int id)
	{					
		for(Rust c : Rust.values())
		{
			if (c.getId() == id)
				return c;
		}
		return BELIRSIZ;
	}
	
	public int getId() {
		return id;
	}
	
	public String getAd() {
		return ad;
	}
	
	@Override
	public String toString() {
		return ad;
	}
}
