// Replaces the e-signature API's two-slot holder (api.common.util.bag.Pair).
package tr.gov.norverix.uekae.esya.api.common.util.bag;

public class Pair<A, B> {

    private A object1;
    private B object2;

    public Pair() {
    }

    public Pair(A object1, B object2) {
        this.object1 = object1;
        this.object2 = object2;
    }

    public A first() {
        return object1;
    }

    public B second() {
        return object2;
    }

    public A getObject1() {
        return object1;
    }

    public B getObject2() {
        return object2;
    }

    public void setObject1(A object1) {
        this.object1 = object1;
    }

    public void setObject2(B object2) {
        this.object2 = object2;
    }
}
