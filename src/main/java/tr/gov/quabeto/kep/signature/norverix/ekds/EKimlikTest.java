/*
 * Non-instantiable class whose main method does nothing when run.
 */
package tr.gov.quabeto.kep.signature.norverix.ekds;

public final class EKimlikTest {

	private EKimlikTest() {

	}

	public static void main(String[] args) throws Exception {
	}
}
