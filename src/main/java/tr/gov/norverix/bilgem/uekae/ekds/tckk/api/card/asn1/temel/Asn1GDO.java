/*
 * Reads and writes one BER-encoded structure tagged [APPLICATION 3] and constructed. It holds
 * fourteen required elements, context-tagged [0] to [13] in a fixed order: one UTF8 string, four
 * numeric strings, eight Asn1VarYok values and a 16-octet string. The fields are filled by a
 * constructor or by decode, and are then read by encode, print and the getters. decode reads the
 * elements in tag order and checks their size limits as it goes. encode checks the same limits and
 * writes the elements in reverse tag order. encode dereferences every field, so each field must be
 * set before it is called.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.temel;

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
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.genel.Asn1VarYok;

public class Asn1GDO extends Asn1Type {

  /**
   * Outer tag [APPLICATION 3], constructed. decode matches it only when explicit is true, and
   * encode prefixes it only when explicit is true. Otherwise the caller handles the outer tag and
   * length.
   */
  public static final Asn1Tag TAG = new Asn1Tag(Asn1Tag.APPL, Asn1Tag.CONS, 3);
  /**
   * Element [0]. Unlike the other strings, neither decode nor encode applies a size limit to it.
   */
  private Asn1NumericString kartTipi;
  /**
   * Element [1]. decode and encode both require a length from 1 to 8.
   */
  private Asn1UTF8String sablonAdi;
  /**
   * Element [2]. Its length must be 1 or 2, the same limit as element [3].
   */
  private Asn1NumericString sablonMajorVersiyon;
  private Asn1NumericString sablonMinorVersiyon;
  /**
   * Element [4]. Its length must be 1 to 3.
   */
  private Asn1NumericString surum;
  /**
   * Elements [5] to [12] are the eight Asn1VarYok fields, in declaration order. decode reads each
   * one as an enumerated value and maps it through Asn1VarYok.valueOf.
   */
  private Asn1VarYok parmakIziOnEk1 = null;
  private Asn1VarYok parmakIziOnEk2 = null;
  private Asn1VarYok damarIziOnEk1 = null;
  private Asn1VarYok damarIziOnEk2 = null;
  private Asn1VarYok islakImzaOnEk = null;
  private Asn1VarYok yuzResmiOnEk = null;
  private Asn1VarYok avucDamarIziOnEk1 = null;
  private Asn1VarYok avucDamarIziOnEk2 = null;
  /**
   * Element [13]. decode and encode both require exactly 16 octets.
   */
  private Asn1OctetString salt;

  /**
   * Leaves every field null. An object built this way must be filled by decode before encode is
   * called.
   */
  public Asn1GDO() {
    init();
  }

  /**
   * Stores the given objects as they are, with no size checks. A value that breaks a limit is only
   * rejected later, when encode throws Asn1ConsVioException.
   */
  public Asn1GDO(Asn1NumericString kartTipi, Asn1UTF8String sablonAdi, Asn1NumericString sablonMajorVersiyon, Asn1NumericString sablonMinorVersiyon, Asn1NumericString surum, Asn1VarYok parmakIziOnEk1, Asn1VarYok parmakIziOnEk2, Asn1VarYok damarIziOnEk1, Asn1VarYok damarIziOnEk2, Asn1VarYok islakImzaOnEk, Asn1VarYok yuzResmiOnEk, Asn1VarYok avucDamarIziOnEk1, Asn1VarYok avucDamarIziOnEk2, Asn1OctetString salt) {
    this.kartTipi = kartTipi;
    this.sablonAdi = sablonAdi;
    this.sablonMajorVersiyon = sablonMajorVersiyon;
    this.sablonMinorVersiyon = sablonMinorVersiyon;
    this.surum = surum;
    this.parmakIziOnEk1 = parmakIziOnEk1;
    this.parmakIziOnEk2 = parmakIziOnEk2;
    this.damarIziOnEk1 = damarIziOnEk1;
    this.damarIziOnEk2 = damarIziOnEk2;
    this.islakImzaOnEk = islakImzaOnEk;
    this.yuzResmiOnEk = yuzResmiOnEk;
    this.avucDamarIziOnEk1 = avucDamarIziOnEk1;
    this.avucDamarIziOnEk2 = avucDamarIziOnEk2;
    this.salt = salt;
  }

  /**
   * Wraps the plain strings and bytes in the runtime string types, and takes the Asn1VarYok values
   * directly. Size limits are again left for encode to check.
   */
  public Asn1GDO(String kartTipi, String sablonAdi, String sablonMajorVersiyon, String sablonMinorVersiyon, String surum, Asn1VarYok parmakIziOnEk1, Asn1VarYok parmakIziOnEk2, Asn1VarYok damarIziOnEk1, Asn1VarYok damarIziOnEk2, Asn1VarYok islakImzaOnEk, Asn1VarYok yuzResmiOnEk, Asn1VarYok avucDamarIziOnEk1, Asn1VarYok avucDamarIziOnEk2, byte[] salt) {
    this.kartTipi = new Asn1NumericString(kartTipi);
    this.sablonAdi = new Asn1UTF8String(sablonAdi);
    this.sablonMajorVersiyon = new Asn1NumericString(sablonMajorVersiyon);
    this.sablonMinorVersiyon = new Asn1NumericString(sablonMinorVersiyon);
    this.surum = new Asn1NumericString(surum);
    this.parmakIziOnEk1 = parmakIziOnEk1;
    this.parmakIziOnEk2 = parmakIziOnEk2;
    this.damarIziOnEk1 = damarIziOnEk1;
    this.damarIziOnEk2 = damarIziOnEk2;
    this.islakImzaOnEk = islakImzaOnEk;
    this.yuzResmiOnEk = yuzResmiOnEk;
    this.avucDamarIziOnEk1 = avucDamarIziOnEk1;
    this.avucDamarIziOnEk2 = avucDamarIziOnEk2;
    this.salt = new Asn1OctetString(salt);
  }

  /**
   * decode calls this before reading anything. If decode then fails partway, the fields read
   * before the failure stay set and the rest stay null.
   */
  public void init() {
    kartTipi = null;
    sablonAdi = null;
    sablonMajorVersiyon = null;
    sablonMinorVersiyon = null;
    surum = null;
    parmakIziOnEk1 = null;
    parmakIziOnEk2 = null;
    damarIziOnEk1 = null;
    damarIziOnEk2 = null;
    islakImzaOnEk = null;
    yuzResmiOnEk = null;
    avucDamarIziOnEk1 = null;
    avucDamarIziOnEk2 = null;
    salt = null;
  }

  /**
   * When explicit is true, matchTag consumes the [APPLICATION 3] header and returns the content
   * length. When it is false, the caller's implicitLength is used. The decode context limits
   * element matching to that content length, so each element must lie inside it.
   */
  public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
    int content_len = implicitLength;
    if (explicit) {
      content_len = matchTag(buffer, TAG);
    }
    init();
    Asn1BerDecodeContext mContext = new Asn1BerDecodeContext(buffer, content_len);
    IntHolder elemLen = new IntHolder();
    // The next element must carry tag [0]. Any other tag, or reaching the end of the content,
    // counts as a missing required element.
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 0, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    // Records the byte count before reading the value. After the value is read, the number of
    // bytes consumed must equal the declared element length. For example, a declared length of 4
    // passes only if the value used exactly 4 bytes. The length -9999 is exempt from this check.
    int soffset = buffer.getByteCount();
    kartTipi = new Asn1NumericString();
    kartTipi.decode(buffer, false, elemLen.value);
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 1, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    sablonAdi = new Asn1UTF8String();
    sablonAdi.decode(buffer, false, elemLen.value);
    // The size limit is checked on the decoded value before the consumed-length check. So a
    // 9-character value fails here with Asn1ConsVioException, even if its length header is
    // consistent.
    if (sablonAdi.getLength() <= 0 || sablonAdi.getLength() > 8) {
      throw new Asn1ConsVioException("sablonAdi.getLength()", sablonAdi.getLength());
    }
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 2, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    sablonMajorVersiyon = new Asn1NumericString();
    sablonMajorVersiyon.decode(buffer, false, elemLen.value);
    if (sablonMajorVersiyon.getLength() <= 0 || sablonMajorVersiyon.getLength() > 2) {
      throw new Asn1ConsVioException("sablonMajorVersiyon.getLength()", sablonMajorVersiyon.getLength());
    }
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 3, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    sablonMinorVersiyon = new Asn1NumericString();
    sablonMinorVersiyon.decode(buffer, false, elemLen.value);
    if (sablonMinorVersiyon.getLength() <= 0 || sablonMinorVersiyon.getLength() > 2) {
      throw new Asn1ConsVioException("sablonMinorVersiyon.getLength()", sablonMinorVersiyon.getLength());
    }
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 4, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    surum = new Asn1NumericString();
    surum.decode(buffer, false, elemLen.value);
    if (surum.getLength() <= 0 || surum.getLength() > 3) {
      throw new Asn1ConsVioException("surum.getLength()", surum.getLength());
    }
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 5, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    // tval is reused for the eight enumerated elements. Each one is read as a bare value under
    // Asn1VarYok.TAG with explicit set to false, because the context tag [5] to [12] has already
    // been matched by the decode context.
    int tval;
    tval = buffer.decodeEnumValue(Asn1VarYok.TAG, false, elemLen.value);
    // What this returns depends on Asn1VarYok.valueOf. The consumed-length check that follows
    // applies exactly as it does to the string elements.
    parmakIziOnEk1 = Asn1VarYok.valueOf(tval);
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 6, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    tval = buffer.decodeEnumValue(Asn1VarYok.TAG, false, elemLen.value);
    parmakIziOnEk2 = Asn1VarYok.valueOf(tval);
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 7, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    tval = buffer.decodeEnumValue(Asn1VarYok.TAG, false, elemLen.value);
    damarIziOnEk1 = Asn1VarYok.valueOf(tval);
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 8, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    tval = buffer.decodeEnumValue(Asn1VarYok.TAG, false, elemLen.value);
    damarIziOnEk2 = Asn1VarYok.valueOf(tval);
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 9, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    tval = buffer.decodeEnumValue(Asn1VarYok.TAG, false, elemLen.value);
    islakImzaOnEk = Asn1VarYok.valueOf(tval);
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 10, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    tval = buffer.decodeEnumValue(Asn1VarYok.TAG, false, elemLen.value);
    yuzResmiOnEk = Asn1VarYok.valueOf(tval);
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 11, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    tval = buffer.decodeEnumValue(Asn1VarYok.TAG, false, elemLen.value);
    avucDamarIziOnEk1 = Asn1VarYok.valueOf(tval);
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 12, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    soffset = buffer.getByteCount();
    tval = buffer.decodeEnumValue(Asn1VarYok.TAG, false, elemLen.value);
    avucDamarIziOnEk2 = Asn1VarYok.valueOf(tval);
    if ((buffer.getByteCount() - soffset) != elemLen.value && elemLen.value != -9999) {
      throw new Asn1InvalidLengthException();
    }
    if (!mContext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 13, elemLen, true)) {
      throw new Asn1MissingRequiredException(buffer);
    }
    // Element [13] is read without recording a starting offset. The only check applied to it is
    // the 16-octet size.
    salt = new Asn1OctetString();
    salt.decode(buffer, false, elemLen.value);
    if (salt.getLength() != 16) {
      throw new Asn1ConsVioException("salt.getLength()", salt.getLength());
    }
    // If content remains after [13] and the next tag is any of [0] to [13], an element has been
    // repeated or is out of order, and Asn1SeqOrderException is thrown. A trailing element with
    // any other tag is neither read nor rejected here.
    Asn1Tag mTag;
    if (!mContext.expired()
            && ((mTag = buffer.peekTag()).equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 0)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 1)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 2)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 3)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 4)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 5)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 6)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 7)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 8)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 9)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 10)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 11)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 12)
            || mTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 13))) {
      throw new Asn1SeqOrderException();
    }
    // With explicit tagging and the length -9999, the structure ends with an end-of-contents
    // marker. That marker is consumed here so the buffer is left after this structure.
    if (explicit && content_len == -9999) {
      matchTag(buffer, Asn1Tag.EOC);
    }
  }

  /**
   * The BER encode buffer fills from the end toward the front. So each element's content is
   * written first and its tag and length are then placed in front of it, which is why the elements
   * go out in reverse order, [13] down to [0]. The returned total is aal, which adds the outer
   * header when explicit is true.
   */
  public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
    int aal = 0;
    int len;
    // Checked before anything is written, so a wrong-sized value fails with Asn1ConsVioException.
    // For example, 16 octets of content plus a one-byte tag [13] and a one-byte short-form length
    // give len 18.
    if (salt.getLength() != 16) {
      throw new Asn1ConsVioException("salt.getLength()", salt.getLength());
    }
    len = salt.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 13, len);
    aal = aal + len;
    // Asn1VarYok.encode with explicit set to false writes only the value, and the context tag [12]
    // is added on the next line. No range check on these enumerated fields appears here.
    len = avucDamarIziOnEk2.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 12, len);
    aal = aal + len;
    len = avucDamarIziOnEk1.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 11, len);
    aal = aal + len;
    len = yuzResmiOnEk.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 10, len);
    aal = aal + len;
    len = islakImzaOnEk.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 9, len);
    aal = aal + len;
    len = damarIziOnEk2.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 8, len);
    aal = aal + len;
    len = damarIziOnEk1.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 7, len);
    aal = aal + len;
    len = parmakIziOnEk2.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 6, len);
    aal = aal + len;
    len = parmakIziOnEk1.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 5, len);
    aal = aal + len;
    // Each size limit used by decode is checked again just before its element is written. This way
    // encode rejects values set through the constructors that decode would have refused.
    if (surum.getLength() <= 0 || surum.getLength() > 3) {
      throw new Asn1ConsVioException("surum.getLength()", surum.getLength());
    }
    len = surum.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 4, len);
    aal = aal + len;
    if (sablonMinorVersiyon.getLength() <= 0 || sablonMinorVersiyon.getLength() > 2) {
      throw new Asn1ConsVioException("sablonMinorVersiyon.getLength()", sablonMinorVersiyon.getLength());
    }
    len = sablonMinorVersiyon.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 3, len);
    aal = aal + len;
    if (sablonMajorVersiyon.getLength() <= 0 || sablonMajorVersiyon.getLength() > 2) {
      throw new Asn1ConsVioException("sablonMajorVersiyon.getLength()", sablonMajorVersiyon.getLength());
    }
    len = sablonMajorVersiyon.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 2, len);
    aal = aal + len;
    if (sablonAdi.getLength() <= 0 || sablonAdi.getLength() > 8) {
      throw new Asn1ConsVioException("sablonAdi.getLength()", sablonAdi.getLength());
    }
    len = sablonAdi.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 1, len);
    aal = aal + len;
    // Element [0] is written last, with no size check, so it ends up first in the output, as
    // decode expects.
    len = kartTipi.encode(buffer, false);
    len = len + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 0, len);
    aal = aal + len;
    // Wraps the whole content in the [APPLICATION 3] header, with aal as the length. For example,
    // 60 content bytes get a two-byte header, which returns 62. With explicit false, only the 60
    // content bytes are counted.
    if (explicit) {
      aal = aal + buffer.encodeTagAndLength(TAG, aal);
    }
    return aal;
  }

  /**
   * Prints a brace-enclosed block named varName, with each field one indent level deeper. Null
   * fields are skipped, so calling it after init prints only the braces.
   */
  public void print(PrintStream out, String varName, int level) {
    indent(out, level);
    out.println(varName + " {");
    if (kartTipi != null) {
      kartTipi.print(out, "kartTipi", level + 1);
    }
    if (sablonAdi != null) {
      sablonAdi.print(out, "sablonAdi", level + 1);
    }
    if (sablonMajorVersiyon != null) {
      sablonMajorVersiyon.print(out, "sablonMajorVersiyon", level + 1);
    }
    if (sablonMinorVersiyon != null) {
      sablonMinorVersiyon.print(out, "sablonMinorVersiyon", level + 1);
    }
    if (surum != null) {
      surum.print(out, "surum", level + 1);
    }
    if (parmakIziOnEk1 != null) {
      parmakIziOnEk1.print(out, "parmakIziOnEk1", level + 1);
    }
    if (parmakIziOnEk2 != null) {
      parmakIziOnEk2.print(out, "parmakIziOnEk2", level + 1);
    }
    if (damarIziOnEk1 != null) {
      damarIziOnEk1.print(out, "damarIziOnEk1", level + 1);
    }
    if (damarIziOnEk2 != null) {
      damarIziOnEk2.print(out, "damarIziOnEk2", level + 1);
    }
    if (islakImzaOnEk != null) {
      islakImzaOnEk.print(out, "islakImzaOnEk", level + 1);
    }
    if (yuzResmiOnEk != null) {
      yuzResmiOnEk.print(out, "yuzResmiOnEk", level + 1);
    }
    if (avucDamarIziOnEk1 != null) {
      avucDamarIziOnEk1.print(out, "avucDamarIziOnEk1", level + 1);
    }
    if (avucDamarIziOnEk2 != null) {
      avucDamarIziOnEk2.print(out, "avucDamarIziOnEk2", level + 1);
    }
    if (salt != null) {
      salt.print(out, "salt", level + 1);
    }
    indent(out, level);
    out.println("}");
  }
  /**
   * This and the getters below return the stored field objects directly. Each one is null until a
   * constructor or decode has set it, and again after init.
   */
  public Asn1NumericString getKartTipi() {
    return kartTipi;
  }
  public Asn1UTF8String getSablonAdi() {
    return sablonAdi;
  }
  public Asn1NumericString getSablonMajorVersiyon() {
    return sablonMajorVersiyon;
  }
  public Asn1NumericString getSablonMinorVersiyon() {
    return sablonMinorVersiyon;
  }
  public Asn1NumericString getSurum() {
    return surum;
  }
  public Asn1VarYok getParmakIziOnEk1() {
    return parmakIziOnEk1;
  }
  public Asn1VarYok getParmakIziOnEk2() {
    return parmakIziOnEk2;
  }
  public Asn1VarYok getDamarIziOnEk1() {
    return damarIziOnEk1;
  }
  public Asn1VarYok getDamarIziOnEk2() {
    return damarIziOnEk2;
  }
  public Asn1VarYok getIslakImzaOnEk() {
    return islakImzaOnEk;
  }
  public Asn1VarYok getYuzResmiOnEk() {
    return yuzResmiOnEk;
  }
  public Asn1VarYok getAvucDamarIziOnEk1() {
    return avucDamarIziOnEk1;
  }
  public Asn1VarYok getAvucDamarIziOnEk2() {
    return avucDamarIziOnEk2;
  }
  public Asn1OctetString getSalt() {
    return salt;
  }
}
