/*
 * A node of a byte-indexed keyword trie. Each of the 256 slots leads to the child for the next
 * byte value, and keywordEnd marks that the bytes on the path so far form a whole keyword. An
 * index outside 0..255 throws.
 */
package com.obdato.util.word;

/**
 * 关键词树节点，每个子节点对应一个字节值（0..255）
 */
public class TreeNode
{
    private final TreeNode[] subNodes = new TreeNode[256];

    private boolean keywordEnd;

    public TreeNode getSubNode(int index)
    {
        return subNodes[index];
    }

    public void setSubNode(int index, TreeNode node)
    {
        subNodes[index] = node;
    }

    public boolean isKeywordEnd()
    {
        return keywordEnd;
    }

    public void setKeywordEnd(boolean keywordEnd)
    {
        this.keywordEnd = keywordEnd;
    }
}
