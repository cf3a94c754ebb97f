/*
 * Declares b(), through which implementers supply a collection of i_2 subtypes.
 */
package d.a.a.a;

import java.util.Collection;

public abstract interface j
{
  public abstract Collection<? extends i_2> b();
}
