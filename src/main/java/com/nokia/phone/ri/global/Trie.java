package com.nokia.phone.ri.global;

//
//  Class Trie
//  Maps strings to objects. Children are kept sorted by character, so
//  getNextPos walks the keys in sorted order.
//
public class Trie
{
   private TriePosition root;

   public Trie()
   {
      // The root stands for the empty key; it holds content only after insert("") and is the node
      // whose missing parent ends the walk in getNextPos.
      root = new TriePosition(null, '\0');
   }

   // Stores content under key, replacing what the key held before.
   public void insert(String key, Object content)
   {
      TriePosition node = root;
      for (int i = 0; i < key.length(); i++) {
         char c = key.charAt(i);
         int idx = node.indexOf(c);
         if (idx < 0) {
            // indexOf reports a miss as -(insertion point)-1, so -3 becomes 2.
            idx = -idx - 1;
            // Grows the array by one, shifting the children from idx on one place right, so they
            // stay sorted by character.
            TriePosition[] grown = new TriePosition[node.children.length + 1];
            System.arraycopy(node.children, 0, grown, 0, idx);
            System.arraycopy(node.children, idx, grown, idx + 1, node.children.length - idx);
            grown[idx] = new TriePosition(node, c);
            node.children = grown;
         }
         node = node.children[idx];
      }
      node.content    = content;
      node.hasContent = true;
   }

   // The position of exactly this key, or null if the key was never inserted
   // (a key that is only the prefix of inserted keys is not found).
   public TriePosition find(String key)
   {
      TriePosition node = root;
      for (int i = 0; i < key.length(); i++) {
         int idx = node.indexOf(key.charAt(i));
         if (idx < 0) {
            return null;
         }
         node = node.children[idx];
      }
      // A node that only lies on the path of longer keys has hasContent false.
      return node.hasContent ? node : null;
   }

   public Object getContent(TriePosition pos)
   {
      return pos.content;
   }

   // The position of the key that follows pos in sorted order, or null after the last one.
   public TriePosition getNextPos(TriePosition pos)
   {
      // Pre-order walk: go to the first child, or else climb to the nearest ancestor that has a
      // next sibling and step to it.
      TriePosition node = pos;
      do {
         if (node.children.length > 0) {
            node = node.children[0];
         } else {
            while (node.parent != null) {
               int idx = node.parent.indexOf(node.ch) + 1;
               if (idx < node.parent.children.length) {
                  break;
               }
               node = node.parent;
            }
            // Climbing up to the root means no later key exists.
            if (node.parent == null) {
               return null;
            }
            node = node.parent.children[node.parent.indexOf(node.ch) + 1];
         }
      } while (!node.hasContent);
      return node;
   }
}
