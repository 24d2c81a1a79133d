package bad;

import javax.xml.rpc.holders.Holder;

/** A holder without a field named value. */
public class NoValueHolder implements Holder {
    public String other;
}
