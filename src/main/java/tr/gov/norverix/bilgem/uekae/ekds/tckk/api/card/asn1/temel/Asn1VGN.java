/*
 * Reads and writes a fixed record of seventeen 32-octet values as BER: an outer application-class
 * constructed element [2] whose content is context tags [0] to [16] in a fixed order, with ozetGDO
 * at [15] and ozetVG16 at [16]. Values come in through a constructor or through decode, and go out
 * through encode, the getters or print. decode reads and checks the members from front to back.
 * encode checks and writes them from back to front, because the encode buffer fills from its end.
 * init clears every field to null, and decode calls it before reading, so one instance can be
 * decoded into more than once.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.temel;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1ConsVioException;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidLengthException;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Every member is required on the wire, so a decode that returns normally leaves all seventeen
 * fields non-null and each exactly 32 octets long.
 */
public class Asn1VGN extends Asn1Type {

	/**
	 * The class byte 64 (0x40) marks the application class and the form byte 32 (0x20) marks a
	 * constructed element, so the outer identifier octet is 0x62 for tag number 2.
	 */
	public static final Asn1Tag TAG = new Asn1Tag((short) 64, (short) 32, 2);

	/**
	 * The fields are private and have no setters, so an instance built here gets its values only
	 * from a later decode.
	 */
	public Asn1VGN() {
		init();
	}

	/**
	 * The references are stored exactly as given, with no null or length check. A member that is
	 * not 32 octets long is only rejected when encode is called.
	 */
	public Asn1VGN(Asn1OctetString ozetVG1, Asn1OctetString ozetVG2, Asn1OctetString ozetVG3, Asn1OctetString ozetVG4, Asn1OctetString ozetVG5, Asn1OctetString ozetVG6, Asn1OctetString ozetVG7, Asn1OctetString ozetVG8, Asn1OctetString ozetVG9, Asn1OctetString ozetVG10, Asn1OctetString ozetVG11, Asn1OctetString ozetVG12, Asn1OctetString ozetVG13, Asn1OctetString ozetVG14, Asn1OctetString ozetVG15, Asn1OctetString ozetGDO, Asn1OctetString ozetVG16) {
		this.ozetVG1  = ozetVG1;
		this.ozetVG2  = ozetVG2;
		this.ozetVG3  = ozetVG3;
		this.ozetVG4  = ozetVG4;
		this.ozetVG5  = ozetVG5;
		this.ozetVG6  = ozetVG6;
		this.ozetVG7  = ozetVG7;
		this.ozetVG8  = ozetVG8;
		this.ozetVG9  = ozetVG9;
		this.ozetVG10 = ozetVG10;
		this.ozetVG11 = ozetVG11;
		this.ozetVG12 = ozetVG12;
		this.ozetVG13 = ozetVG13;
		this.ozetVG14 = ozetVG14;
		this.ozetVG15 = ozetVG15;
		this.ozetGDO  = ozetGDO;
		this.ozetVG16 = ozetVG16;
	}

	/**
	 * Each array is wrapped in a new octet string without any size check, so a wrong length
	 * surfaces only later, in encode.
	 */
	public Asn1VGN(byte[] ozetVG1, byte[] ozetVG2, byte[] ozetVG3, byte[] ozetVG4, byte[] ozetVG5, byte[] ozetVG6, byte[] ozetVG7, byte[] ozetVG8, byte[] ozetVG9, byte[] ozetVG10, byte[] ozetVG11, byte[] ozetVG12, byte[] ozetVG13, byte[] ozetVG14, byte[] ozetVG15, byte[] ozetGDO, byte[] ozetVG16) {
		this.ozetVG1  = new Asn1OctetString(ozetVG1);
		this.ozetVG2  = new Asn1OctetString(ozetVG2);
		this.ozetVG3  = new Asn1OctetString(ozetVG3);
		this.ozetVG4  = new Asn1OctetString(ozetVG4);
		this.ozetVG5  = new Asn1OctetString(ozetVG5);
		this.ozetVG6  = new Asn1OctetString(ozetVG6);
		this.ozetVG7  = new Asn1OctetString(ozetVG7);
		this.ozetVG8  = new Asn1OctetString(ozetVG8);
		this.ozetVG9  = new Asn1OctetString(ozetVG9);
		this.ozetVG10 = new Asn1OctetString(ozetVG10);
		this.ozetVG11 = new Asn1OctetString(ozetVG11);
		this.ozetVG12 = new Asn1OctetString(ozetVG12);
		this.ozetVG13 = new Asn1OctetString(ozetVG13);
		this.ozetVG14 = new Asn1OctetString(ozetVG14);
		this.ozetVG15 = new Asn1OctetString(ozetVG15);
		this.ozetGDO  = new Asn1OctetString(ozetGDO);
		this.ozetVG16 = new Asn1OctetString(ozetVG16);
	}

	/**
	 * decode runs this before it reads anything, so values from an earlier decode do not survive a
	 * new one.
	 */
	public void init() {
		ozetVG1  = null;
		ozetVG2  = null;
		ozetVG3  = null;
		ozetVG4  = null;
		ozetVG5  = null;
		ozetVG6  = null;
		ozetVG7  = null;
		ozetVG8  = null;
		ozetVG9  = null;
		ozetVG10 = null;
		ozetVG11 = null;
		ozetVG12 = null;
		ozetVG13 = null;
		ozetVG14 = null;
		ozetVG15 = null;
		ozetGDO  = null;
		ozetVG16 = null;
	}

	/**
	 * With explicit true the outer [2] tag and length are read from the buffer. With explicit
	 * false the caller has already consumed them and passes the content length in implicitLength.
	 */
	public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
		Asn1BerDecodeContext mContext;
		Asn1Tag              mTag;
		IntHolder            elemLen     = new IntHolder();
		int                  decodedByteCount;
		if (explicit) {
			// The content length from the outer header replaces the implicitLength argument, so
			// both paths below work from one length value.
			implicitLength = matchTag(buffer, TAG);
		}

		// The fields are cleared first, so if a member fails partway through, the members read
		// before it keep their new values and every later field stays null.
		init();
		// The context limits reading to implicitLength bytes of content, and the final expired()
		// check relies on that limit to know where the record ends.
		mContext = new Asn1BerDecodeContext(buffer, implicitLength);

		// With the last argument true, a matching tag and its length are consumed and the content
		// length goes into elemLen. Any other tag, or no tag, means a required member is missing.
		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 0, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		// The byte count is saved so that the number of bytes this member consumed can be compared
		// with its declared length afterwards.
		decodedByteCount = buffer.getByteCount();
		ozetVG1          = new Asn1OctetString();
		// The decode is implicit (false) because matchElemTag has already read the context tag and
		// length, so only the content octets remain.
		ozetVG1.decode(buffer, false, elemLen.value);

		// This is a fixed-size constraint: a well-formed element of any length other than exactly
		// 32 octets is rejected here, before the length cross-check.
		if (ozetVG1.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG1.getLength()" , ozetVG1.getLength());
		}

		// -9999 is the indefinite-length marker, as the EOC match at the end of this method shows.
		// In that case there is no declared length to compare with, so the check is skipped.
		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		// Each block from here to tag [16] repeats the same four steps: match the next tag number,
		// decode its content, require 32 octets, and cross-check the consumed length.
		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 1, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG2          = new Asn1OctetString();
		ozetVG2.decode(buffer, false, elemLen.value);

		if (ozetVG2.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG2.getLength()" , ozetVG2.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 2, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG3          = new Asn1OctetString();
		ozetVG3.decode(buffer, false, elemLen.value);

		if (ozetVG3.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG3.getLength()" , ozetVG3.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 3, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG4          = new Asn1OctetString();
		ozetVG4.decode(buffer, false, elemLen.value);

		if (ozetVG4.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG4.getLength()" , ozetVG4.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 4, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG5          = new Asn1OctetString();
		ozetVG5.decode(buffer, false, elemLen.value);

		if (ozetVG5.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG5.getLength()" , ozetVG5.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 5, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG6          = new Asn1OctetString();
		ozetVG6.decode(buffer, false, elemLen.value);

		if (ozetVG6.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG6.getLength()" , ozetVG6.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 6, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG7          = new Asn1OctetString();
		ozetVG7.decode(buffer, false, elemLen.value);

		if (ozetVG7.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG7.getLength()" , ozetVG7.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 7, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG8          = new Asn1OctetString();
		ozetVG8.decode(buffer, false, elemLen.value);

		if (ozetVG8.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG8.getLength()" , ozetVG8.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 8, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG9          = new Asn1OctetString();
		ozetVG9.decode(buffer, false, elemLen.value);

		if (ozetVG9.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG9.getLength()" , ozetVG9.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 9, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG10         = new Asn1OctetString();
		ozetVG10.decode(buffer, false, elemLen.value);

		if (ozetVG10.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG10.getLength()" , ozetVG10.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 10, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG11         = new Asn1OctetString();
		ozetVG11.decode(buffer, false, elemLen.value);

		if (ozetVG11.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG11.getLength()" , ozetVG11.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 11, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG12         = new Asn1OctetString();
		ozetVG12.decode(buffer, false, elemLen.value);

		if (ozetVG12.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG12.getLength()" , ozetVG12.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 12, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG13         = new Asn1OctetString();
		ozetVG13.decode(buffer, false, elemLen.value);

		if (ozetVG13.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG13.getLength()" , ozetVG13.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 13, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG14         = new Asn1OctetString();
		ozetVG14.decode(buffer, false, elemLen.value);

		if (ozetVG14.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG14.getLength()" , ozetVG14.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 14, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG15         = new Asn1OctetString();
		ozetVG15.decode(buffer, false, elemLen.value);

		if (ozetVG15.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG15.getLength()" , ozetVG15.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		// Tag [15] belongs to ozetGDO, not to a VG-numbered field. This tag-to-field mapping must
		// match the one in encode exactly.
		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 15, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetGDO          = new Asn1OctetString();
		ozetGDO.decode(buffer, false, elemLen.value);

		if (ozetGDO.getLength() != 32) {
			throw new Asn1ConsVioException("ozetGDO.getLength()" , ozetGDO.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		// ozetVG16 is the last member and uses tag [16], which comes after ozetGDO in wire order.
		if(!mContext.matchElemTag((short) 128, (short) 0, (int) 16, elemLen, true)) {
			throw new Asn1MissingRequiredException(buffer);
		}

		decodedByteCount = buffer.getByteCount();
		ozetVG16         = new Asn1OctetString();
		// Once this member passes its checks, all seventeen fields are filled and the only
		// remaining checks are on the trailing bytes.
		ozetVG16.decode(buffer, false, elemLen.value);

		if (ozetVG16.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG16.getLength()" , ozetVG16.getLength());
		}

		if((buffer.getByteCount() - decodedByteCount != elemLen.value) &&
				(elemLen.value != -9999)) {
			throw new Asn1InvalidLengthException();
		}

		// If content bytes remain and the next tag is one of [0] to [16], a member is repeated or
		// out of order, and that is reported as a sequence-order error. A trailing tag outside
		// that set does not raise an error here and is not consumed.
		if (!mContext.expired() && (((mTag = buffer.peekTag ()).equals ((short) 128, (short) 0, (int) 0)||mTag.equals ((short) 128, (short) 0, (int) 1)||mTag.equals ((short) 128, (short) 0, (int) 2)||mTag.equals ((short) 128, (short) 0, (int) 3)||mTag.equals ((short) 128, (short) 0, (int) 4)||mTag.equals ((short) 128, (short) 0, (int) 5)||mTag.equals ((short) 128, (short) 0, (int) 6)||mTag.equals ((short) 128, (short) 0, (int) 7)||mTag.equals ((short) 128, (short) 0, (int) 8)||mTag.equals ((short) 128, (short) 0, (int) 9)||mTag.equals ((short) 128, (short) 0, (int) 10)||mTag.equals ((short) 128, (short) 0, (int) 11)||mTag.equals ((short) 128, (short) 0, (int) 12)||mTag.equals ((short) 128, (short) 0, (int) 13)||mTag.equals ((short) 128, (short) 0, (int) 14)||mTag.equals ((short) 128, (short) 0, (int) 15)||mTag.equals ((short) 128, (short) 0, (int) 16)))) {
			throw new Asn1SeqOrderException();
		}


		// When the outer element used the indefinite form, its end-of-contents octets must be
		// consumed here, or the caller would see them as the start of its next element.
		if(explicit && (implicitLength == -9999)) {
			matchTag(buffer, Asn1Tag.EOC);
		}

	}

	/**
	 * Returns the total number of bytes written. Each member adds 32 content octets plus a
	 * one-byte tag (0x80 to 0x90) and a one-byte short-form length (0x20), which is 34 bytes, so
	 * 17 members give 578. The explicit header adds 0x62 plus a long-form length of 0x82 0x02
	 * 0x42, which is 4 more bytes, for 582 in total.
	 */
	public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {


		// sublen holds the size of the current member including its header, and seqlen holds the
		// running total of the content written so far.
		int sublen, seqlen;

		// Every member must be set and exactly 32 octets long. Each one is checked just before it
		// is written, so a failure on an earlier member such as ozetVG1 comes after members [16]
		// down to [1] have already been written to the buffer.
		if (ozetVG16.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG16.getLength()" , ozetVG16.getLength());
		}

		// Passing false writes only the content octets, and the call returns their count, 32 for a
		// valid member.
		sublen = ozetVG16.encode(buffer, false);
		// The header is written after the content because the buffer grows backwards, so the
		// header ends up in front of the content in the output. For tag [16] the header is 0x90
		// 0x20, which makes sublen 34.
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 16, sublen);
		// The first member written sets seqlen. Every later member adds its own sublen to it.
		seqlen = sublen;

		// ozetGDO is written with tag [15], matching decode. Swapping it with ozetVG16 would
		// produce output that decode rejects on the tag match.
		if (ozetGDO.getLength() != 32) {
			throw new Asn1ConsVioException("ozetGDO.getLength()" , ozetGDO.getLength());
		}

		// The same content-then-header pattern continues for each member, counting down the tag
		// numbers.
		sublen = ozetGDO.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 15, sublen);
		seqlen += sublen;

		if (ozetVG15.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG15.getLength()" , ozetVG15.getLength());
		}

		sublen = ozetVG15.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 14, sublen);
		seqlen += sublen;

		if (ozetVG14.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG14.getLength()" , ozetVG14.getLength());
		}

		sublen = ozetVG14.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 13, sublen);
		seqlen += sublen;

		if (ozetVG13.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG13.getLength()" , ozetVG13.getLength());
		}

		sublen = ozetVG13.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 12, sublen);
		seqlen += sublen;

		if (ozetVG12.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG12.getLength()" , ozetVG12.getLength());
		}

		sublen = ozetVG12.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 11, sublen);
		seqlen += sublen;

		if (ozetVG11.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG11.getLength()" , ozetVG11.getLength());
		}

		sublen = ozetVG11.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 10, sublen);
		seqlen += sublen;

		if (ozetVG10.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG10.getLength()" , ozetVG10.getLength());
		}

		sublen = ozetVG10.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 9, sublen);
		seqlen += sublen;

		if (ozetVG9.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG9.getLength()" , ozetVG9.getLength());
		}

		sublen = ozetVG9.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 8, sublen);
		seqlen += sublen;

		if (ozetVG8.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG8.getLength()" , ozetVG8.getLength());
		}

		sublen = ozetVG8.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 7, sublen);
		seqlen += sublen;

		if (ozetVG7.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG7.getLength()" , ozetVG7.getLength());
		}

		sublen = ozetVG7.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 6, sublen);
		seqlen += sublen;

		if (ozetVG6.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG6.getLength()" , ozetVG6.getLength());
		}

		sublen = ozetVG6.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 5, sublen);
		seqlen += sublen;

		if (ozetVG5.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG5.getLength()" , ozetVG5.getLength());
		}

		sublen = ozetVG5.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 4, sublen);
		seqlen += sublen;

		if (ozetVG4.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG4.getLength()" , ozetVG4.getLength());
		}

		sublen = ozetVG4.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 3, sublen);
		seqlen += sublen;

		if (ozetVG3.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG3.getLength()" , ozetVG3.getLength());
		}

		sublen = ozetVG3.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 2, sublen);
		seqlen += sublen;

		if (ozetVG2.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG2.getLength()" , ozetVG2.getLength());
		}

		sublen = ozetVG2.encode(buffer, false);
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 1, sublen);
		seqlen += sublen;

		// ozetVG1 is checked and written last, so tag [0] comes first in the finished output,
		// which is the order decode expects.
		if (ozetVG1.getLength() != 32) {
			throw new Asn1ConsVioException("ozetVG1.getLength()" , ozetVG1.getLength());
		}

		sublen = ozetVG1.encode(buffer, false);
		// After this line seqlen covers all seventeen members: 17 × 34 = 578 bytes for valid
		// values.
		sublen += buffer.encodeTagAndLength((short) 128, (short) 0, (int) 0, sublen);
		seqlen += sublen;

		// With explicit false only the content is written, and the caller must add its own tag and
		// length around it. With explicit true the outer [2] header is added, and seqlen includes
		// its size.
		if (explicit) {
			seqlen += buffer.encodeTagAndLength(TAG, seqlen);
		}

		// The count covers only the bytes this call added. Anything already in the buffer is not
		// counted.
		return seqlen;

	}

	/**
	 * Prints the record at the given indent level, with each member one level deeper. On a freshly
	 * constructed or cleared instance only the braces are printed.
	 */
	public void print(PrintStream out, String varName, int level) {

		indent(out, level);
		out.println(varName + " {");
		// Null members are skipped rather than printed, so a partly decoded instance still prints
		// the members it managed to read.
		if (ozetVG1 != null) {
			ozetVG1.print(out, "ozetVG1", level + 1);
		}
		if (ozetVG2 != null) {
			ozetVG2.print(out, "ozetVG2", level + 1);
		}
		if (ozetVG3 != null) {
			ozetVG3.print(out, "ozetVG3", level + 1);
		}
		if (ozetVG4 != null) {
			ozetVG4.print(out, "ozetVG4", level + 1);
		}
		if (ozetVG5 != null) {
			ozetVG5.print(out, "ozetVG5", level + 1);
		}
		if (ozetVG6 != null) {
			ozetVG6.print(out, "ozetVG6", level + 1);
		}
		if (ozetVG7 != null) {
			ozetVG7.print(out, "ozetVG7", level + 1);
		}
		if (ozetVG8 != null) {
			ozetVG8.print(out, "ozetVG8", level + 1);
		}
		if (ozetVG9 != null) {
			ozetVG9.print(out, "ozetVG9", level + 1);
		}
		if (ozetVG10 != null) {
			ozetVG10.print(out, "ozetVG10", level + 1);
		}
		if (ozetVG11 != null) {
			ozetVG11.print(out, "ozetVG11", level + 1);
		}
		if (ozetVG12 != null) {
			ozetVG12.print(out, "ozetVG12", level + 1);
		}
		if (ozetVG13 != null) {
			ozetVG13.print(out, "ozetVG13", level + 1);
		}
		if (ozetVG14 != null) {
			ozetVG14.print(out, "ozetVG14", level + 1);
		}
		if (ozetVG15 != null) {
			ozetVG15.print(out, "ozetVG15", level + 1);
		}
		// ozetGDO is printed between ozetVG15 and ozetVG16, which is the same position it has on
		// the wire.
		if (ozetGDO != null) {
			ozetGDO.print(out, "ozetGDO", level + 1);
		}
		if (ozetVG16 != null) {
			ozetVG16.print(out, "ozetVG16", level + 1);
		}
		// The closing brace goes back to the caller's level, so nested output lines up with the
		// opening line.
		indent(out, level);
		out.println("}");

	}


	/**
	 * Each field is null until it is set by a constructor or by decode. There are no setters, and
	 * each getter returns the stored object itself.
	 */
	private Asn1OctetString ozetVG1;
	/**
	 * The returned octet string is the field's own object, so any change made to it through this
	 * reference is what encode will later check and write.
	 */
	public Asn1OctetString getOzetVG1() {
		return ozetVG1;
	}

	private Asn1OctetString ozetVG2;
	public Asn1OctetString getOzetVG2() {
		return ozetVG2;
	}

	private Asn1OctetString ozetVG3;
	public Asn1OctetString getOzetVG3() {
		return ozetVG3;
	}

	private Asn1OctetString ozetVG4;
	public Asn1OctetString getOzetVG4() {
		return ozetVG4;
	}

	private Asn1OctetString ozetVG5;
	public Asn1OctetString getOzetVG5() {
		return ozetVG5;
	}

	private Asn1OctetString ozetVG6;
	public Asn1OctetString getOzetVG6() {
		return ozetVG6;
	}

	private Asn1OctetString ozetVG7;
	public Asn1OctetString getOzetVG7() {
		return ozetVG7;
	}

	private Asn1OctetString ozetVG8;
	public Asn1OctetString getOzetVG8() {
		return ozetVG8;
	}

	private Asn1OctetString ozetVG9;
	public Asn1OctetString getOzetVG9() {
		return ozetVG9;
	}

	private Asn1OctetString ozetVG10;
	public Asn1OctetString getOzetVG10() {
		return ozetVG10;
	}

	private Asn1OctetString ozetVG11;
	public Asn1OctetString getOzetVG11() {
		return ozetVG11;
	}

	private Asn1OctetString ozetVG12;
	public Asn1OctetString getOzetVG12() {
		return ozetVG12;
	}

	private Asn1OctetString ozetVG13;
	public Asn1OctetString getOzetVG13() {
		return ozetVG13;
	}

	private Asn1OctetString ozetVG14;
	public Asn1OctetString getOzetVG14() {
		return ozetVG14;
	}

	private Asn1OctetString ozetVG15;
	public Asn1OctetString getOzetVG15() {
		return ozetVG15;
	}

	/**
	 * This field holds the member carried under tag [15]. Its getter returns the stored object and
	 * does not copy it.
	 */
	private Asn1OctetString ozetGDO;
	public Asn1OctetString getOzetGDO() {
		return ozetGDO;
	}

	/**
	 * This field holds the member carried under tag [16], which is the last one decoded and the
	 * first one encode writes into the buffer.
	 */
	private Asn1OctetString ozetVG16;
	public Asn1OctetString getOzetVG16() {
		return ozetVG16;
	}
}
