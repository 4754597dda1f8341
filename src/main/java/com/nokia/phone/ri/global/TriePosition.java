package com.nokia.phone.ri.global;

//
//  Class TriePosition
//  One node of a Trie: the last character of a key, the content stored
//  under that key (if any) and the links to walk the trie in sorted order.
//
public class TriePosition
{
   char ch;
   Object content;
   boolean hasContent;
   TriePosition parent;
   /**
    * Kept in ascending order of ch; indexOf's binary search relies on it.
    */
   TriePosition[] children = new TriePosition[0];

   TriePosition(TriePosition parent, char ch)
   {
      this.parent = parent;
      this.ch     = ch;
   }

   // Index of the child for c, or -(insertion point)-1 if there is none.
   int indexOf(char c)
   {
      int lo = 0, hi = children.length - 1;
      while (lo <= hi) {
         // The unsigned shift halves the sum without turning it negative.
         int mid = (lo + hi) >>> 1;
         if (children[mid].ch < c) lo = mid + 1;
         else if (children[mid].ch > c) hi = mid - 1;
         else return mid;
      }
      // Never 0 or positive, so a miss at insertion point 0 still reads as a miss: lo 0 gives -1.
      return -(lo + 1);
   }
}
