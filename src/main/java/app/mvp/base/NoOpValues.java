package app.mvp.base;

/**
 * The value a no-op view method returns: zero or false for primitives, null for the rest.
 */
final class NoOpValues
{

  private NoOpValues()
  {
  }

  static Object forType(Class<?> type)
  {
    if (!type.isPrimitive() || type == void.class)
    {
      return null;
    }
    if (type == boolean.class)
    {
      return Boolean.FALSE;
    }
    if (type == char.class)
    {
      return '\0';
    }
    if (type == long.class)
    {
      return 0L;
    }
    if (type == float.class)
    {
      return 0f;
    }
    if (type == double.class)
    {
      return 0d;
    }
    if (type == byte.class)
    {
      return (byte) 0;
    }
    if (type == short.class)
    {
      return (short) 0;
    }
    return 0;
  }
}
