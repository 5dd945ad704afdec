/*
 * Reads and writes a BER SEQUENCE OF Asn1UygulamaNesnesi elements, each carrying its own tag.
 * decode collects elements into a list until the enclosing length is used up, then stores them as
 * an array. encode walks that array backwards, because the encode buffer fills from its end, and
 * adds the SEQUENCE header when explicit is true.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.temel;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.genel.Asn1UygulamaNesnesi;

public class Asn1DIR extends Asn1Type
{
  private Asn1UygulamaNesnesi[] elements;
  
  public Asn1DIR()
  {
    this.elements = null;
  }
  
  /**
   * The slots start null, and every one must be set before encode, which calls encode on each
   * slot.
   */
  public Asn1DIR(int numRecords)
  {
    this.elements = new Asn1UygulamaNesnesi[numRecords];
  }
  
  public Asn1DIR(Asn1UygulamaNesnesi[] elements)
  {
    this.elements = elements;
  }
  
  /**
   * This needs elements to be non-null, which is not the case after the no-argument constructor
   * until decode has run.
   */
  public int getLength()
  {
    return this.elements.length;
  }
  
  public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicit_length)
    throws Asn1Exception, IOException
  {
    implicit_length = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicit_length;
    
    LinkedList<Asn1UygulamaNesnesi> llist = new LinkedList<>();
    Asn1BerDecodeContext mContext = new Asn1BerDecodeContext(buffer, implicit_length);
    
    // Content of length 0 ends the loop at once and yields an empty array.
    while (!mContext.expired())
    {
      Asn1UygulamaNesnesi element = new Asn1UygulamaNesnesi();
      element.decode(buffer, true, 0);
      llist.add(element);
    }
    this.elements = llist.toArray(new Asn1UygulamaNesnesi[llist.size()]);
    

    if ((explicit) && (implicit_length == -9999)) {
      matchTag(buffer, Asn1Tag.EOC);
    }
  }
  
  public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
    throws Asn1Exception
  {
    int len = 0;
    int aal = 0;
    // The loop runs from last to first, so after the backward fill the elements appear in array
    // order.
    for (int i = this.elements.length - 1; i >= 0; i--)
    {
      len = this.elements[i].encode(buffer, true);
      aal += len;
    }
    if (explicit) {
      aal += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, aal);
    }
    return aal;
  }
  
  public void print(PrintStream out, String varName, int level)
  {
    if (this.elements != null) {
      for (int i = 0; i < this.elements.length; i++)
      {
        // Each element prints at the caller's level under a name such as dir[0], and no enclosing
        // braces are written.
        String name = varName + "[" + i + "]";
        
        this.elements[i].print(out, name, level);
      }
    }
  }
  
  public Asn1UygulamaNesnesi[] getElements()
  {
    return this.elements;
  }
}
