/*
 * Holds the checked radio; setCheckedRadio unchecks the previous one, then checks the given one.
 */
package horst.webwindow.controls;

/**
 The radio button group.
*/
public class HRadioGroup
{
   private HRadio checkedRadio;

   public void setCheckedRadio(HRadio checkedRadio)
   {
     if (this.checkedRadio !=null)
      this.checkedRadio.setState(false);
     this.checkedRadio = checkedRadio;
     this.checkedRadio.setState(true);
   }


}
