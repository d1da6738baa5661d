package app.render;

public final class ByteQuad
{
   public byte first;
   public byte second;
   public byte third;
   public byte fourth;

   /**
    * Defaults differ from the int constructor: three fields start at -1, fourth at 0.
    */
   public ByteQuad()
   {
      first = -1;
      second = -1;
      third = -1;
      fourth = 0;
   }

   // Leaves every field at zero.
   public ByteQuad(int flag)
   {
   }

   /**
    * Copies all four bytes; other is not changed.
    */
   public final void copyFrom(ByteQuad other)
   {
      first = other.first;
      second = other.second;
      third = other.third;
      fourth = other.fourth;
   }
}
