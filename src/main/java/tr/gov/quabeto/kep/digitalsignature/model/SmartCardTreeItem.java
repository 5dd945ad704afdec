/*
 * Wraps a tree node payload with the text the tree shows; toString returns the label because Swing
 * tree renderers display a node's toString.
 */
package tr.gov.quabeto.kep.digitalsignature.model;

/**
 * Kart ağacındaki bir düğüm: akıllı kart, sertifika veya bilgi metni ile ağaçta görünen etiketi.
 */
public class SmartCardTreeItem {

    private final Object object;
    private final String label;

    public SmartCardTreeItem(Object object, String label) {
        this.object = object;
        this.label = label;
    }

    /**
     * The payload is untyped, so callers check its class before casting.
     */
    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        return label;
    }
}
