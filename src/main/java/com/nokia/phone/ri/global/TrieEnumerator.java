/*
 * Steps through a range of positions in a Trie, from first up to last, asking the trie for each
 * successor position. The cursor act is shared by reset, getPos, hasNext, getNext and getFirst.
 * The one-argument constructor leaves every position null, so that enumerator is empty.
 */
package com.nokia.phone.ri.global;

//
//  Class TrieEnumerator
//  Supports enumeration over the sorted text held by a Trie.
//
public class TrieEnumerator

{
   private Trie trie;
   private TriePosition first, last, act;

   protected TrieEnumerator(Trie actTrie)
   {
      trie  = actTrie;
      first = null;
      last  = null;
      act   = null;
   }

   protected TrieEnumerator(Trie actTrie, TriePosition first,  TriePosition last)
   {
      trie       = actTrie;
      this.first = first;
      this.last  = last;
      act        = first;
   }

   public TriePosition getPos()
   {
      return act;
   };

   public void reset()
   {
      act = first;
   }

   public boolean hasNext()
   {
      return (act != last) && (act != null);
   }

   public boolean isEmpty()
   {
      return first == null;
   }

   public TriePosition getFirst()
   {
      reset();
      return getPos();
   }
   
   /**
    * Once the cursor reaches last, getNext returns null without moving it.
    */
   public TriePosition getNext()
   {
      if(act != null && act != last) {
         return act = trie.getNextPos(act);
      }

      return null;
   }
   
   public Trie getTrie()
   {
      return trie;
   }
}
