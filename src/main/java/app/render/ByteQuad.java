package app.render;

public final class ByteQuad
{
   public byte hue;
   public byte saturation;
   public byte lightness;
   public byte amount;

   /**
    * Defaults differ from the int constructor: three fields start at -1, amount at 0.
    */
   public ByteQuad()
   {
      hue = -1;
      saturation = -1;
      lightness = -1;
      amount = 0;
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
      hue = other.hue;
      saturation = other.saturation;
      lightness = other.lightness;
      amount = other.amount;
   }
}
