/*
 * Plain container of four object-slot arrays and three references, with no behaviour.
 */
package app.render;

public final class ResourceHolder {
   public Object[] slots1;
   public TextEditor root;
   public Object[] slots2;
   public Object[] slots3;
   public KeyModeTable state;
   public Object[] slots4;
   public Normals.FaceNormal handler;
}
