package horst.webwindow;

import horst.webwindow.parser.Tag;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Repairs the open view hierarchy before a tag is added, so that badly nested markup still yields
 * a nesting the layout can handle. It works directly on the builder's stacks.
 */
public class ContextChecker
{
   /**
    * Results of checkContext: VALID leaves the stacks unchanged, FIXED means views were popped or
    * a row view was pushed, IGNORE means no fitting enclosing view was found.
    */
   public static final int VALID = 0;
   public static final int FIXED = 1;
   public static final int IGNORE = 2;

   DocBuilder docBuilder;
   ViewStack viewStack;
   Stack textAttsStack;


   //
   // <code>horst.webwindow.Document<code> and <code>horst.webwindow.DocBuilder<code>
   // are passed in the constructor.
   //
   //
   public ContextChecker(Document doc, DocBuilder builder)
   {
      this.docBuilder = builder;
      // Both stacks are shared with the builder, so every pop or push here changes the builder's
      // state too.
      this.viewStack = builder.viewStack;
      this.textAttsStack = builder.textAttsStack;
   }


   //
   // Checks if <code>tag<code> is syntactically allowed at its current position.
   // If not, document tree gets fixed by calling private methods.
   //
   // Result : see static final fields in this class
   //
   //
   public int checkContext(Tag tag)
   {
      // A null tag has no context to check and counts as valid.
      if (tag == null) return VALID;

      // Only IDs 6, 4, 5, 3, 27, 25 and 26 are checked. Every other ID passes through with the
      // stacks untouched.
      switch(tag.getID())
      {
         case 6  : return p(tag);
         case 4  :
         case 5  : return td();
         case 3  : return tr();
         case 27 : return li();
         case 25 : return dt();
         case 26 : return dd();

         default : return VALID;
      }
   } // end checkContext()


   //
   // dd (definition) context checks.
   // Returns <code>horst.webwindow.ContextChecker<code> RESULT :
   //
   // - IGNORE        : if a dd tag is encountered outside an enclosing list view.
   //
   // - FIXED         : if a dd tag is encountered but the enclosing hierarchy is not
   //                   closed properly, view hierarchy gets fixed.
   //
   // - VALID         : if a dd tag is encountered after a dt or the view stack is empty.
   //
   //
   private int dd()
   {
      // Unlike dt(), an empty view stack lets a dd through as valid.
      if (viewStack.empty()) return VALID;

      View peekTop = (View)viewStack.peek();

      switch (peekTop.getElementType())
      {
         case 25 : return VALID;
      }

      // Unwinds the stack to the nearest type 24 view, so that the dd is placed back under it.
      View listView = viewStack.getViewType(24);
      if (listView != null)
      {
         viewStack.popToView(listView);
         return FIXED;
      }
      else
      {
         return IGNORE;
      }

   } // end dd()


   /**
    * Clearing these stacks also empties the builder's stacks, because they are the same objects.
    */
   void dereference()
   {
      this.docBuilder = null;

      this.viewStack.removeAllElements();
      this.textAttsStack.removeAllElements();
   }


   //
   // dt (definition) context checks.
   // Returns <code>horst.webwindow.ContextChecker<code> RESULT :
   //
   // - IGNORE        : if a dt tag is encountered outside an enclosing list view.
   //
   // - FIXED         : if a dt tag is encountered but the enclosing hierarchy is not
   //                   closed properly, view hierarchy gets fixed.
   //
   // - VALID         : if a dt tag is encountered immediately within the list view.
   //
   //
   private int dt()
   {
      // A dt needs an enclosing type 24 view, so an empty stack means it is ignored.
      if (viewStack.empty()) return IGNORE;

      View peekTop = (View)viewStack.peek();

      switch (peekTop.getElementType())
      {
         case 24 : return VALID;
      }

      View listView = viewStack.getViewType(24);
      if (listView != null)
      {
         viewStack.popToView(listView);
         return FIXED;
      }
      else
      {
         return IGNORE;
      }

   } // end dt()


   //
   // li context checks.
   // Returns <code>horst.webwindow.ContextChecker<code> RESULT :
   //
   // - FIXED         : if a li tag is encountered, and enclosing viewhierarchy
   //                   did not close properly, the viewstack is depopulated to
   //                   an enclosing list view, or an open li view gets removed.
   //
   // - VALID         : if a li tags is encountered immediately within a list view
   //
   //
   private int li()
   {
      // A li directly inside a view of type 22, 79, 61 or 23 is accepted as is.
      if (!viewStack.empty())
      {
         View peekTop = (View)viewStack.peek();

         // Are we dealing with unclosed view at current position ?

         switch ( peekTop.getElementType() )
         {
            case 22 :
            case 79 :
            case 61 :
            case 23 : return VALID;
         }
      }

      // else : we need to close a list or eliminate view tag

      int[] types = new int[]
      {
         23,
         22,
         61
      };

      // Whichever of the list types is closest to the top is the one unwound to. If none is open,
      // an open li (type 27) is removed so the new li becomes its sibling. FIXED is returned even
      // when neither is found and nothing changed.
      View firstViewFound = viewStack.getFirstViewType(types);
      if (firstViewFound != null) viewStack.popToView(firstViewFound); // close preceding list

      else
      {
         View li = viewStack.getViewType(27);
         if (li != null) viewStack.popView(li);
      }

      return FIXED;

   } // end li()


   //
   // p context checks.
   // Returns <code>horst.webwindow.ContextChecker<code> RESULT :
   //
   // - FIXED         : if unclosed paras are on top of the view stack, they get popped off.
   //                   If the top-most view is a table, a tr view is started and pushed.
   //
   // - VALID         : otherwise, view hierachy is left unchanged.
   //
   //
   private int p(Tag tag)
   {
      if (!viewStack.empty())
      {
         View peekTop = (View)viewStack.peek();

         // All consecutive unclosed paragraphs are popped, so a new p never nests inside another
         // p.
         if (peekTop.isType(6))
         {
            // Pop off unclosed paras, each as its end tag would, with the text attributes its
            // style sheet rule pushed
            while (peekTop.isType(6))
            {
               docBuilder.handleTag(tag, false);
               // a stack of paragraphs alone is left empty
               if (viewStack.empty()) break;
               peekTop = (View)viewStack.peek();
            }

            return FIXED;
         }


         // A p directly inside a table gets a new row with an empty attribute table. The row is
         // pushed so that following content lands inside it.
         if (peekTop.isType(2))
         {
            // commence tr if table is top-most view
            Element e = new Element(3, new Hashtable(1)) ;
            View view = docBuilder.viewFactory.createView(e, peekTop, docBuilder.m_doc, null, docBuilder.m_pane);
            peekTop.addChild(view);
            viewStack.push(view);

            return FIXED;
         }
      }

      return VALID;

   } // end p()


   //
   // table cell context checks.
   // Returns <code>horst.webwindow.ContextChecker<code> RESULT :
   //
   // - IGNORE        : if the view stack is empty or no enclosing tr is found.
   //
   // - FIXED         : if a tr view was started, or the hierarchy is depopulated
   //                   to the topmost view mapped to a tr tag.
   //
   // - VALID         : if table cell is encountered immediately within a tr.
   //
   //
   private int td()
   {
      if (viewStack.empty()) return IGNORE;

      View peekTop = (View)viewStack.peek();

      // A cell is only valid directly inside a row.
      if ( peekTop.getElementType() == 3 ) return VALID;


      // commence tr if table is top-most view without tr's
      if ( peekTop.getElementType() == 2 )
      {
         Element e = new Element(3, new Hashtable(1)) ;
         View vw = docBuilder.viewFactory.createView(e, peekTop, docBuilder.m_doc, null, docBuilder.m_pane);
         peekTop.addChild(vw);
         viewStack.push(vw);

         return FIXED;
      }

      // A cell nested deeper inside a row unwinds the stack back to that row.
      View tr = viewStack.getViewType(3);
      if (tr != null)
      {
         viewStack.popToView(tr);
         return FIXED;
      }
      else
      {
         return IGNORE;
      }

   } // end td()


   //
   // table row context checks.
   // Returns <code>horst.webwindow.ContextChecker<code> RESULT :
   //
   // - IGNORE        : if a tr tag is encountered outside a table or the
   //                   hierarchy could not be fixed.
   //
   // - FIXED         : if a tr tag is encountered but the preceding row is not closed
   //                   properly, view hierarchy gets fixed.
   //
   // - VALID         : if a tr tag is encountered immediately within a table, view
   //                   hierachy is left unchanged.
   //
   //
   private int tr()
   {
      if (viewStack.empty()) return IGNORE;

      View peekTop = (View)viewStack.peek();

      // Are we dealing with unclosed view at current position ?
      switch ( peekTop.getElementType() )
      {
         case 2 : return VALID;

         // An unclosed row is popped. The result is FIXED only if a table is then on top;
         // otherwise the row stays popped and IGNORE is returned.
         case 3 :
         {
            // pop off unclosed tr
            View tr = (View)viewStack.pop();
            if (viewStack.empty())
            {
               // A row at the bottom of the stack is pushed back so the stack is not left empty.
               viewStack.push(tr);
               return IGNORE;
            }

            if ( ((View)viewStack.peek()).getElementType() == 2 )
               return FIXED;

            return IGNORE;
         }

         case 4 :
         case 5 :
         {
            // A lone cell on the stack is left in place and the tag is ignored.
            if (viewStack.size() > 1)
            {
               // 1st. pop off unclosed td / th
               View cell = (View)viewStack.pop();
               // Only a type 4 cell also pops the text attribute stack.
               if (cell.getElementType() == 4 && !textAttsStack.empty())
                  textAttsStack.pop();

               // 2nd. pop off unclosed tr
               peekTop = (View)viewStack.peek();

               if ( peekTop.getElementType() == 3 && !viewStack.empty())
               {
                  View tr = (View)viewStack.pop();
                  peekTop = (View)viewStack.peek();

                  // The row stays closed only when a table lies below it. Otherwise the row and
                  // then the cell are pushed back in their original order, and the tag is ignored.
                  if ( peekTop.getElementType() == 2 )
                     return FIXED;

                  else viewStack.push(tr);
               }

               // 3rd. repopulate td / th
               viewStack.push(cell);
            }

            return IGNORE;
         }

         default : // fix document, close enclosing table

            // Any other view on top: unwind to the enclosing table so the new row starts directly
            // inside it.
            View tableStart = viewStack.getViewType(2);
            if (tableStart != null)
            {
               viewStack.popToView(tableStart);
               return FIXED;
            }
            return IGNORE;
      }

   } // end tr()

} // end class ContextChecker
