package com.dortenia.mediacenter.core.dlna.service.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.BrowseRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.SearchRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.BrowseResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.SearchResponse;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNodeList;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.DIDLLite;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SearchCriteria;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SearchCriteriaList;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SortCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.filter.FilterParser;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.filter.IFilter;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answers the ContentDirectory actions that read the tree or the service's own state: Browse,
 * Search, GetSearchCapabilities, GetSortCapabilities, GetSystemUpdateID, and GetServiceResetToken
 * and GetFeatureList from their state variables. Any other action is left to the service's action
 * classes.
 */
public class ContentDirectoryActionExecutor
{
    private static final String BROWSE_METADATA = "BrowseMetadata";

    private static final String BROWSE_DIRECT_CHILDREN = "BrowseDirectChildren";

    private static final List<String> OPERATIONS = Arrays.asList("=", "!=", "<", "<=", ">", ">=",
            "contains", "doesNotContain", "derivedfrom", "exists");

    private ContentDirectory contentDirectory;

    public ContentDirectoryActionExecutor(ContentDirectory contentDirectory)
    {
        this.contentDirectory = contentDirectory;
    }

    /**
     * @return true when the action was answered here; false when it is not one of these or it
     *         failed, its error status then set on the action
     */
    public boolean actionControlReceived(ActionRequest actionRequest, Action action)
    {
        String actionName = action.getName();
        if (ContentDirectory.BROWSE.equals(actionName))
        {
            return browse(new BrowseRequest(action));
        }
        if (ContentDirectory.SEARCH.equals(actionName))
        {
            return search(new SearchRequest(action));
        }
        if (ContentDirectory.GET_SEARCH_CAPABILITIES.equals(actionName))
        {
            action.setArgumentValue(ContentDirectory.SEARCH_CAPS,
                    contentDirectory.getSearchCapabilities());
            return true;
        }
        if (ContentDirectory.GET_SORT_CAPABILITIES.equals(actionName))
        {
            action.setArgumentValue(ContentDirectory.SORT_CAPS,
                    contentDirectory.getSortCapabilities());
            return true;
        }
        if (ContentDirectory.GET_SYSTEM_UPDATE_ID.equals(actionName))
        {
            action.setArgumentValue(ContentDirectory.ID, contentDirectory.getSystemUpdateID());
            return true;
        }
        if (ContentDirectory.GET_SERVICE_TOKEN.equals(actionName))
        {
            return action.setArgumentValueFromRelatedStateVariable(ContentDirectory.SERVICE_CAPS);
        }
        if (ContentDirectory.GET_FEATURE_LIST.equals(actionName))
        {
            return action.setArgumentValueFromRelatedStateVariable(ContentDirectory.FEATURE_CAPS);
        }
        return false;
    }

    /**
     * BrowseMetadata gives the object itself, BrowseDirectChildren the page of its children in
     * the sort order asked. An unknown object gives 701, another flag 402, a property that cannot
     * be sorted by 709.
     */
    private boolean browse(BrowseRequest request)
    {
        BrowseResponse response = new BrowseResponse(request);
        ContentNode node = contentDirectory.findContentNodeByID(request.getObjectID());
        if (node == null)
        {
            return response.returnNoSuchObject();
        }

        ContentNodeList nodes = new ContentNodeList();
        int total;
        if (BROWSE_METADATA.equals(request.getBrowseFlag()))
        {
            nodes.add(node);
            total = 1;
        }
        else if (BROWSE_DIRECT_CHILDREN.equals(request.getBrowseFlag()))
        {
            ContentNodeList children = new ContentNodeList();
            for (int n = 0; n < node.getNContentNodes(); n++)
            {
                children.add(node.getContentNode(n));
            }
            if (!sort(children, request.getSortCriteria()))
            {
                return response.returnUnSupportSort();
            }
            total = children.size();
            nodes = page(children, request.getStartingIndex(), request.getRequestedCount());
        }
        else
        {
            return response.returnInvalidArgs();
        }

        response.setResult(toResult(nodes, request.getFilter()));
        response.setNumberReturned(nodes.size());
        response.setTotalMaches(total);
        response.setUpdateID(contentDirectory.getSystemUpdateID());
        return true;
    }

    /**
     * The objects below the container that match the criteria ("*" or none for all), sorted and
     * paged as Browse does. An unknown container gives 710, criteria that do not parse 708.
     */
    private boolean search(SearchRequest request)
    {
        SearchResponse response = new SearchResponse(request);
        ContentNode container = contentDirectory.findContentNodeByID(request.getContainerID());
        if (container == null || !container.isContainerNode())
        {
            return response.returnNoSuchContainer();
        }

        SearchCriteriaList criteriaList = null;
        String criteria = request.getSearchCriteria();
        if (criteria != null && criteria.trim().length() > 0 && !"*".equals(criteria.trim()))
        {
            criteriaList = parseSearchCriteria(criteria);
            if (criteriaList == null)
            {
                return response.returnUnSupportSearch();
            }
        }

        ContentNodeList found = new ContentNodeList();
        search(container, criteriaList, found);
        if (!sort(found, request.getSortCriteria()))
        {
            return response.returnUnSupportSort();
        }
        ContentNodeList nodes = page(found, request.getStartingIndex(), request.getRequestedCount());

        response.setResult(toResult(nodes, request.getFilter()));
        response.setNumberReturned(nodes.size());
        response.setTotalMaches(found.size());
        response.setUpdateID(contentDirectory.getSystemUpdateID());
        return true;
    }

    /**
     * Adds the objects below the container that match, each before the objects it holds. A
     * container's objects are those of the node the ContentDirectory finds by its id, as the
     * media store fills a category only when it is looked up.
     */
    private void search(ContentNode container, SearchCriteriaList criteriaList,
            ContentNodeList found)
    {
        for (int n = 0; n < container.getNContentNodes(); n++)
        {
            ContentNode node = container.getContentNode(n);
            if (criteriaList == null || criteriaList.compare(node, contentDirectory.getSearchCapList()))
            {
                found.add(node);
            }
            if (node.isContainerNode())
            {
                ContentNode filled = contentDirectory.findContentNodeByID(node.getID());
                search((filled == null) ? node : filled, criteriaList, found);
            }
        }
    }

    /**
     * Reads criteria such as upnp:class derivedfrom "object.item.audioItem" and dc:title contains
     * "sea" into relations, each with the "and" or "or" that follows it; "and" binds first when
     * they are evaluated. Parentheses are passed over. Null when the criteria do not parse.
     */
    private SearchCriteriaList parseSearchCriteria(String text)
    {
        List<String> tokens = new ArrayList<String>();
        int pos = 0;
        while (pos < text.length())
        {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c) || c == '(' || c == ')')
            {
                pos++;
            }
            else if (c == '"')
            {
                // a quoted value; \" and \\ stand for " and \
                StringBuilder value = new StringBuilder();
                pos++;
                while (pos < text.length() && text.charAt(pos) != '"')
                {
                    if (text.charAt(pos) == '\\' && pos + 1 < text.length())
                    {
                        pos++;
                    }
                    value.append(text.charAt(pos));
                    pos++;
                }
                if (pos >= text.length())
                {
                    return null;
                }
                pos++;
                tokens.add(value.toString());
            }
            else
            {
                int start = pos;
                while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
                        && text.charAt(pos) != '(' && text.charAt(pos) != ')')
                {
                    pos++;
                }
                tokens.add(text.substring(start, pos));
            }
        }

        SearchCriteriaList criteriaList = new SearchCriteriaList();
        int n = 0;
        while (n < tokens.size())
        {
            if (n + 2 >= tokens.size() || !OPERATIONS.contains(tokens.get(n + 1)))
            {
                return null;
            }
            SearchCriteria criteria = new SearchCriteria();
            criteria.setProperty(tokens.get(n));
            criteria.setOperation(tokens.get(n + 1));
            criteria.setValue(tokens.get(n + 2));
            n += 3;
            if (n < tokens.size())
            {
                String logic = tokens.get(n);
                if (!"and".equalsIgnoreCase(logic) && !"or".equalsIgnoreCase(logic)
                        || n + 1 >= tokens.size())
                {
                    return null;
                }
                criteria.setLogic(logic);
                n++;
            }
            criteriaList.add(criteria);
        }
        return criteriaList;
    }

    /**
     * Sorts by criteria such as "+dc:title,-dc:date" (a property without a sign ascends), each
     * property deciding where the ones before it tie.
     *
     * @return false when a property is not one of the sort capabilities
     */
    private boolean sort(ContentNodeList nodes, String sortCriteria)
    {
        if (sortCriteria == null || sortCriteria.trim().length() == 0)
        {
            return true;
        }
        final List<SortCap> caps = new ArrayList<SortCap>();
        final List<Boolean> ascending = new ArrayList<Boolean>();
        for (String entry : sortCriteria.split(","))
        {
            String property = entry.trim();
            boolean up = !property.startsWith("-");
            if (property.startsWith("+") || property.startsWith("-"))
            {
                property = property.substring(1);
            }
            SortCap cap = contentDirectory.getSortCap(property);
            if (cap == null)
            {
                return false;
            }
            caps.add(cap);
            ascending.add(up);
        }
        Collections.sort(nodes, new Comparator<ContentNode>()
        {
            @Override
            public int compare(ContentNode node1, ContentNode node2)
            {
                for (int n = 0; n < caps.size(); n++)
                {
                    int order = caps.get(n).compare(node1, node2);
                    if (order != 0)
                    {
                        return ascending.get(n) ? order : -order;
                    }
                }
                return 0;
            }
        });
        return true;
    }

    /**
     * The objects from the starting index on, at most the count asked (0 for all).
     */
    private ContentNodeList page(ContentNodeList nodes, int startingIndex, int requestedCount)
    {
        ContentNodeList page = new ContentNodeList();
        int end = (requestedCount <= 0) ? nodes.size()
                : (int) Math.min((long) startingIndex + requestedCount, nodes.size());
        for (int n = Math.max(startingIndex, 0); n < end; n++)
        {
            page.add(nodes.get(n));
        }
        return page;
    }

    /**
     * The DIDL-Lite of the objects with what the Filter asks of them: "*" all, else the listed
     * properties besides the ones always given.
     */
    private String toResult(ContentNodeList nodes, String filter)
    {
        IFilter argumentFilter = (filter == null || filter.contains("*")) ? null
                : new FilterParser(filter);
        DIDLLite didl = new DIDLLite();
        for (ContentNode node : nodes)
        {
            didl.addContentNode(node);
        }
        return didl.toString(argumentFilter);
    }
}
