/*
 * Queues a widget script when triggered. Kind 0 takes its arguments from the widget skin's slots1,
 * and every other kind takes them from slots3. A ParsedScript is built for the widget with those
 * arguments and appended to the end of Client.scriptRunner.pending. When the chosen slot array is
 * null, nothing is queued.
 */
package app.render;

import osrs.Client;

public final class DispatchTask
{
   public final Widget widget;
   public final int kind;

   public DispatchTask(Widget widget, int kind)
   {
      this.widget = widget;
      this.kind = kind;
   }

   public final void dispatch()
   {
      switch (kind) {
         case 0:
         {
            Widget widget = this.widget;
            if (widget.skin.slots1 != null)
            {
               ScriptBuilder builder = ParsedScript.builderWithScript(widget);
               builder.args = widget.skin.slots1;
               ParsedScript script = new ParsedScript(builder);
               ((NodeList)Client.scriptRunner.pending).addLast(script);
            }

            break;
         }

         default:
         {
            Widget widget = this.widget;
            if (widget.skin.slots3 != null) {
               ScriptBuilder builder = ParsedScript.builderWithScript(widget);
               builder.args = widget.skin.slots3;
               ParsedScript script = new ParsedScript(builder);
               ((NodeList)Client.scriptRunner.pending).addLast(script);
            }

            break;
         }
      }
   }

}
