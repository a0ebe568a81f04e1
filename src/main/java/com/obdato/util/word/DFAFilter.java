/*
 * Finds and masks keywords by walking text, byte by byte in UTF-8, through a trie built once when
 * the class loads. The keyword list is read line by line from the classpath resource, and each
 * trimmed keyword is inserted with its last byte's node marked as an end. search and replace both
 * encode the text the same way and use searchKeyword, which collects each matched keyword into a
 * set; replace then overwrites every occurrence with stars. If the resource is missing, the trie
 * holds only the root, nothing matches, and text is returned unchanged.
 */
package com.obdato.util.word;

import com.obdato.util.ValidateUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keyword filter implemented by DFA algorithm
 */
public class DFAFilter
{
    // keyword charset
    private static final String CHARSET = "UTF-8";

    // file name
    private static final String FILEPATH = "words_filter.txt";

    // LOGGER object
    private static final Logger LOGGER = LoggerFactory.getLogger(DFAFilter.class);

    // trees of words, root node does not containing any char
    private static final TreeNode ROOTNODE = new TreeNode();

    /* list of keywords loaded from file to parse */
    private static List<String> KEYWORDLIST = null;

    /**
     * An encoding failure is only printed, so the class still loads with whatever part of the trie
     * was built.
     */
    static
    {
        try
        {
            createKeywordTree();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /** generate trees of keyword
     *
     * @throws UnsupportedEncodingException
     */
    private static void createKeywordTree()
            throws UnsupportedEncodingException
    {
        // The list is loaded only if it has not been loaded yet, so the file is read at most once
        // per build.
        if (KEYWORDLIST == null)
        {
            loadKeywordList();
        }

        for (String keyword : KEYWORDLIST)
        {
            if (keyword == null)
            {
                continue;
            }

            // Lines made only of spaces trim to zero bytes, so the inner loop never runs and no
            // end is marked for them.
            keyword = keyword.trim();

            byte[] bytes = keyword.getBytes(CHARSET);
            TreeNode tempNode = ROOTNODE;

            for (int i = 0; i < bytes.length; i++)
            {
                // Masking maps signed bytes to 0..255, e.g. byte -28 (0xE4) becomes child index
                // 228.
                int index = bytes[i] & 0xFF;
                TreeNode node = tempNode.getSubNode(index);

                if (node == null)
                {
                    node = new TreeNode();

                    tempNode.setSubNode(index, node);
                }

                tempNode = node;

                // Keywords with a shared prefix share nodes, e.g. "ab" and "abc" share the a and b
                // nodes, and b carries the end flag.
                if (i == bytes.length - 1)
                {
                    // set end flag of words
                    tempNode.setKeywordEnd(true);
                    LOGGER.debug("DFA:{}", keyword);
                }
            }
        }
    }

    /**
     * load keyword list
     */
    private static void loadKeywordList()
    {
        KEYWORDLIST = new LinkedList<>();

        // read name of keywords from file
        InputStream is = DFAFilter.class.getClassLoader().
                getResourceAsStream(FILEPATH);
        if (is == null)
        {
            if (LOGGER.isWarnEnabled())
            {
                LOGGER.warn("关键词库[{}]不存在", FILEPATH);
            }

            return ;
        }

        // Decodes with the same charset the keywords are later encoded with; closing this reader
        // in finally also closes the resource stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName(CHARSET)));

        try
        {
            String word;
            // Empty lines are skipped here, and trimming is left to createKeywordTree.
            while ((word = reader.readLine()) != null)
            {
                if (!ValidateUtils.isEmpty(word))
                {
                    KEYWORDLIST.add(word);
                }
            }
        }
        catch (Exception e)
        {
            if (LOGGER.isErrorEnabled())
            {
                LOGGER.error(e.getMessage(), e);
            }
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                if (LOGGER.isErrorEnabled())
                {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * search keywords in text
     * @param text  text to parse
     * @return  a set of containing keywords
     */
    public static Set<String> search(String text)
    {
        Set<String> set;

        try
        {
            // Encodes with the same charset as the trie so the byte paths line up.
            set = searchKeyword(text.getBytes(CHARSET));
        }
        catch (UnsupportedEncodingException e)
        {
            set = Collections.emptySet();
        }

        return set;
    }

    /** replace keywords in text for *
     *
     * @param text  plain text that is replaced
     * @return  replaced text
     */
    public static String replace(String text)
    {
        try
        {
            if (ValidateUtils.isEmpty(text))
            {
                return text;
            }

            // Each found keyword is replaced everywhere it occurs in text, longest first, so a
            // keyword that contains a shorter one is starred whole.
            Set<String> keys = searchKeyword(text.getBytes(CHARSET));

            if (!ValidateUtils.isEmpty(keys))
            {
                List<String> sorted = new LinkedList<>(keys);
                // Sorts by descending length, so with "abc" and "ab" both found, "abc" becomes
                // "***" before "ab" is tried.
                sorted.sort((a, b) -> b.length() - a.length());
                for (String str: sorted)
                {
                    // String.replace swaps every literal occurrence, not just the first.
                    text = text.replace(str, getStar(str));
                }
            }
        }
        catch (UnsupportedEncodingException ignored)
        {
        }
        return text;
    }

    /** handle words of '*'
     *
     * @param str input words
     * @return  output words
     */
    private static String getStar(String str)
    {
        String rs;

        if (ValidateUtils.isEmpty(str))
        {
            rs = "";
        }
        else
        {
            rs = "";

            // One star per UTF-16 char, so "abc" gives "***".
            for (int i=0; i < str.length(); i++)
            {
                rs += "*";
            }
        }

        return rs;
    }

    /**
     * 返回匹配当前TXT所有关键字
     * @param bytes  待检测数据
     * @return  匹配关键字列表
     */
    private static Set<String> searchKeyword(final byte[] bytes)
    {
        Set<String> words = new HashSet<>();

        if (bytes == null || bytes.length == 0)
        {
            return words;
        }

        // Collects the bytes of the current candidate match so they can be decoded once an end
        // node is reached.
        ByteBuffer keyBuf = ByteBuffer.allocate(1024);      // 关键词字节数组
        TreeNode tempNode = ROOTNODE;                // 从根开始查询
        // Counts how far to step back on a mismatch, so the scan resumes one byte after the point
        // where the failed candidate began, or one byte after the last keyword found.
        int rollback = 0;                                   // 回滚值

        for (int position = 0; position < bytes.length; position++)
        {
            int index = bytes[position] & 0xFF;  // byte值为负数（>127），转化为int为负
            keyBuf.put(bytes[position]);
            tempNode = tempNode.getSubNode(index);

            if (tempNode == null)
            {
                // Example with keyword "ab" and text "aab": position 0 matches 'a' (rollback 1),
                // position 1 fails, position becomes 0, and the loop's increment retries from
                // position 1, which then finds "ab".
                position -= rollback;           // 回滚
                rollback = 0;
                tempNode = ROOTNODE;            // 从根开始查询
                keyBuf.clear();                 // 重置缓冲区
            }
            else if (tempNode.isKeywordEnd())
            {
                // Flipping limits the read to the bytes gathered so far, so the decode returns
                // just the matched keyword.
                keyBuf.flip();
                // 取出匹配到的关键词
                String keyword = Charset.forName(CHARSET).decode(keyBuf).toString();
                LOGGER.debug("Find keyword:{}", keyword);
                // 把limit恢复为capacity
                keyBuf.limit(keyBuf.capacity());

                words.add(keyword);
                // Measures the next rollback from this keyword's last byte.
                rollback = 1;                   // 初始值为1
            }
            else
            {
                // Each matched but unfinished byte adds one step to the rollback.
                rollback++;
            }
        }

        return words;
    }
}
