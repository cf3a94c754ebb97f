/*
 * Base type for components that an owning Fabric instance initialises and orders against each
 * other. Ordering comes from an optional class annotation whose value() lists the classes an
 * instance depends on, and compareTo sorts dependents after their dependencies. a(Context, Fabric,
 * f_2, p) must run before d(), g(), h() or m() give useful results, since it sets the fields they
 * read.
 */
package d.a.a.a;

import android.content.Context;

import io.fabric.sdk.android.Fabric;

import d.a.a.a.n.b.p;

import java.io.File;
import java.util.Collection;

public abstract class i_2<Result>
  implements Comparable<i_2>
{
  Context c;
  Fabric a;
  f_2<Result> d_4;
  p e;
  /**
   * Read once from the runtime subclass, so it is null for unannotated subclasses; l() reports
   * that.
   */
  final d.a.a.a.n.c.e_2 f = getClass().getAnnotation(d.a.a.a.n.c.e_2.class);
  h_2<Result> b = new h_2<>(this);
  
  // An instance that depends on the other sorts after it; annotated ones sort after unannotated ones.
  @Override
  public int compareTo(i_2 other)
  {
    // Only direct dependencies count: if A's annotation lists B's class, A.compareTo(B) is 1 and
    // B.compareTo(A) is -1.
    if (b(other)) {
      return 1;
    }
    if (other.b(this)) {
      return -1;
    }
    if ((l()) && (!other.l())) {
      return 1;
    }
    if ((!l()) && (other.l())) {
      return -1;
    }
    return 0;
  }
  
  void a(Context context, Fabric owner, f_2<Result> callback, p config)
  {
    this.a = owner;
    this.c = new d_2(context, i(), j());
    this.d_4 = callback;
    this.e = config;
  }
  
  protected void a(Result result) {}
  
  protected void b(Result result) {}
  
  boolean b(i_2 other)
  {
    if (l())
    {
      Class[] arrayOfClass = this.f.value();
      for (Class dependencyClass : arrayOfClass)
      {
        // isAssignableFrom lets a listed supertype or interface match an instance of any subclass.
        if (dependencyClass.isAssignableFrom(other.getClass())) {
          return true;
        }
      }
    }
    return false;
  }
  
  protected abstract Result c();
  
  public Context d()
  {
    return this.c;
  }
  
  protected Collection<d.a.a.a.n.c.m> f()
  {
    return this.b.b();
  }
  
  public Fabric g()
  {
    return this.a;
  }
  
  protected p h()
  {
    return this.e;
  }
  
  public abstract String i();
  
  public String j()
  {
    // With i() returning "x" and "/" as the separator, this gives ".Fabric/x".
    return ".Fabric" + File.separator + i();
  }
  
  public abstract String k();
  
  boolean l()
  {
    return this.f != null;
  }
  
  final void m()
  {
    // Reads the owner set in a(), so calling this first throws NullPointerException.
    this.b.a(this.a.b(), new Void[] { null });
  }
  
  protected boolean n()
  {
    return true;
  }
}
