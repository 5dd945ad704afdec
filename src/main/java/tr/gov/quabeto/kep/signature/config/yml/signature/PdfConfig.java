/*
 * Jackson-mapped holder for the pdf section of the signature YAML, reached by SignatureYmlModule
 * through SignatureMainConfig. The fields mix boxed and primitive types, and that decides what an
 * absent key becomes: null for visibleSignature, the strings and page, but 0 for x, y, width and
 * height. Each value is offered twice, as a JavaBean getter and as a KepPdfSignatureConfig
 * accessor.
 */
package tr.gov.quabeto.kep.signature.config.yml.signature;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "visibleSignature",
        "location",
        "text",
        "reason",
        "contact",
        "image",
        "page",
        "x",
        "y",
        "width",
        "height"
})
public class PdfConfig implements KepPdfSignatureConfig, Serializable {
    @JsonProperty("visibleSignature")
    private Boolean visibleSignature;
    @JsonProperty("location")
    private String location;
    @JsonProperty("text")
    private String text;
    @JsonProperty("reason")
    private String reason;
    @JsonProperty("contact")
    private String contact;
    @JsonProperty("image")
    private String image;
    @JsonProperty("page")
    private Integer page;
    // Primitive int, so leaving x out of the file reads as 0, and NON_NULL never drops it from the
    // output.
    @JsonProperty("x")
    private int x;
    @JsonProperty("y")
    private int y;
    @JsonProperty("width")
    private int width;
    @JsonProperty("height")
    private int height;


    public Boolean getVisibleSignature() {
        return visibleSignature;
    }

    public String getLocation() {
        return location;
    }

    public String getText() {
        return text;
    }

    public String getReason() {
        return reason;
    }

    public String getContact() {
        return contact;
    }

    public String getImage() {
        return image;
    }

    public Integer getPage() {
        return page;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // Unboxes visibleSignature, so if the key is absent the field is null and this throws
    // NullPointerException.
    @Override
    public boolean visibleSignature() {
        return visibleSignature;
    }

    @Override
    public String location() {
        return location;
    }

    @Override
    public String reason() {
        return reason;
    }

    @Override
    public String contact() {
        return contact;
    }

    @Override
    public String text() {
        return text;
    }

    @Override
    public String image() {
        return image;
    }

    // Unboxes page the same way, so a missing page throws here, whereas getPage returns null.
    @Override
    public int page() {
        return page;
    }

    @Override
    public int x() {
        return x;
    }

    @Override
    public int y() {
        return y;
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return height;
    }
}
