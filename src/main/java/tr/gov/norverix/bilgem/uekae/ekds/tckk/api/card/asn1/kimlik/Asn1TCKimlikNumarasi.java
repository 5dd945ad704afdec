/*
 * Reads and writes a BER record under application-class, constructed tag 1. It holds a numeric
 * string of 1 to 11 digits in context tag [0], then a 16-byte octet string in context tag [1].
 * decode clears both fields, reads [0] and then [1], and checks their sizes. encode checks the
 * same sizes and writes the fields in reverse, because the encode buffer fills from its end.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.kimlik;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1ConsVioException;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidLengthException;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1NumericString;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

public class Asn1TCKimlikNumarasi extends Asn1Type
{
  /**
   * Class 64 is application, form 32 is constructed, and the tag number is 1; it is matched or
   * written only when explicit is true.
   */
  public static final Asn1Tag TAG = new Asn1Tag((short) 64, (short) 32, 1);
  private Asn1NumericString tckn;
  private Asn1OctetString salt;
  
  /**
   * Both fields stay null until decode fills them, and encode needs both non-null.
   */
  public Asn1TCKimlikNumarasi()
  {
    init();
  }
  
  public Asn1TCKimlikNumarasi(Asn1NumericString tckn, Asn1OctetString salt)
  {
    this.tckn = tckn;
    this.salt = salt;
  }
  
  public Asn1TCKimlikNumarasi(String tckn, byte[] salt)
  {
    this.tckn = new Asn1NumericString(tckn);
    this.salt = new Asn1OctetString(salt);
  }
  
  public void init()
  {
    this.tckn = null;
    this.salt = null;
  }
  
  public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicit_length)
    throws Asn1Exception, IOException
  {
    // With an explicit tag, the outer tag is matched and its content length replaces the caller's
    // implicit_length.
    implicit_length = explicit ? matchTag(buffer, TAG) : implicit_length;
    
    init();
    
    Asn1BerDecodeContext mContext = new Asn1BerDecodeContext(buffer, implicit_length);
    IntHolder elemLen = new IntHolder();
    
    if (!mContext.matchElemTag((short) 128, (short) 0, 0, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    int offset = buffer.getByteCount();
    this.tckn = new Asn1NumericString();
    this.tckn.decode(buffer, false, elemLen.value);
    // For example, an 11-digit value passes, while an empty or 12-digit value throws
    // Asn1ConsVioException.
    if ((this.tckn.getLength() <= 0) || (this.tckn.getLength() > 11)) {
      throw new Asn1ConsVioException("tckn.getLength()", this.tckn.getLength());
    }
    // The bytes the string consumed must equal the declared [0] length, unless that length was
    // indefinite (-9999).
    if ((buffer.getByteCount() - offset != elemLen.value) && (elemLen.value != -9999)) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag((short) 128, (short) 0, 1, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    this.salt = new Asn1OctetString();
    this.salt.decode(buffer, false, elemLen.value);
    // Only exactly 16 bytes are accepted; 15 or 17 bytes is a constraint violation.
    if (this.salt.getLength() != 16) {
      throw new Asn1ConsVioException("salt.getLength()", this.salt.getLength());
    }
    // If content remains after [1], a repeated [0] or [1] tag is a sequence-order error; any other
    // tag passes this check.
    if (!mContext.expired()) {
      Asn1Tag mTag = buffer.peekTag();
      if ((mTag.equals((short) 128, (short) 0, 0)) || (mTag.equals((short) 128, (short) 0, 1))) {
        throw new Asn1SeqOrderException();
      }
    }
    // An indefinite-length outer tag must be closed by consuming its end-of-contents marker.
    if ((explicit) && (implicit_length == -9999)) {
      matchTag(buffer, Asn1Tag.EOC);
    }
  }
  
  public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
    throws Asn1Exception
  {
    int aal = 0;int len = 0;
    // The salt goes first because each tag and length is written after its content, so the output
    // grows toward the front.
    if (this.salt.getLength() != 16) {
      throw new Asn1ConsVioException("salt.getLength()", this.salt.getLength());
    }
    len = this.salt.encode(buffer, false);
    len += buffer.encodeTagAndLength((short) 128, (short) 0, 1, len);
    aal += len;if ((this.tckn.getLength() <= 0) || (this.tckn.getLength() > 11)) {
      throw new Asn1ConsVioException("tckn.getLength()", this.tckn.getLength());
    }
    len = this.tckn.encode(buffer, false);
    len += buffer.encodeTagAndLength((short) 128, (short) 0, 0, len);
    aal += len;
    if (explicit) {
      // For an 11-digit number and a 16-byte salt, aal is 13 + 18 = 31 before the outer header.
      aal += buffer.encodeTagAndLength(TAG, aal);
    }
    return aal;
  }
  
  public void print(PrintStream out, String varName, int level)
  {
    indent(out, level);
    out.println(varName + " {");
    if (this.tckn != null) {
      this.tckn.print(out, "tckn", level + 1);
    }
    if (this.salt != null) {
      this.salt.print(out, "salt", level + 1);
    }
    indent(out, level);
    out.println("}");
  }
  
  public Asn1NumericString getTckn()
  {
    return this.tckn;
  }
  
  public Asn1OctetString getSalt()
  {
    return this.salt;
  }
}
