package app.mvp.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Creates proxies of view interfaces whose methods do nothing and return a value
 * chosen by {@link NoOpValues} for their return type.
 */
final class NoOpProxyFactory
{

  private static final InvocationHandler noOpHandler = new NoOpInvocationHandler();

  @SuppressWarnings("unchecked")
  public static <T> T createNoOpProxy(Class<T> clazz)
  {
    // The proxy implements only clazz, which must be an interface, and is built with that
    // interface's class loader.
    return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, noOpHandler);
  }

  private static class NoOpInvocationHandler implements InvocationHandler
  {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      // Arguments are ignored. Every method, including equals, hashCode and toString, returns the
      // NoOpValues value for its return type.
      return NoOpValues.forType(method.getReturnType());
    }
  }
}
