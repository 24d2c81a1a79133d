package bad;

import javax.xml.rpc.holders.Holder;

/** A holder without public value or constructors. */
public class BadHolder implements Holder {
    String value;

    BadHolder() { }
}
