/*
 * Closed set of three constants pairing an int id with a display string. It mirrors Rust, with the
 * same two static lookups and a toString that returns the display string.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel;

public enum VarYok 
{
	BELIRSIZ(0, "BELİRSİZ"),
	VAR(1, "VAR"),
	YOK(2, "YOK")
	;
	
	private final int id;
	private final String ad;
	
	private VarYok(int id, String adi) 
	{
		this.id = id;
		this.ad = adi;
	}
	
	/**
	 * A null name gives null. An unknown name, for example "belki", gives BELIRSIZ. Names match
	 * without regard to case.
	 */
	public static VarYok get(String adi)
	{
		if (adi == null)
			return null;
		
		for(VarYok b : VarYok.values())
		{
			if (b.getAd().equalsIgnoreCase(adi))
				return b;
		}
		return BELIRSIZ;
	}
	
	/**
	 * An unmatched id, for example 3, returns BELIRSIZ, so callers cannot tell an unknown id from
	 * a real id 0.
	 */
	public static VarYok get(int id)
	{					
		for(VarYok c : VarYok.values())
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
