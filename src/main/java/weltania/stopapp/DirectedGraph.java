package weltania.stopapp;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A node with no outgoing edges maps to null, not to an empty list. Edge lists are taken from a
 * pool and returned to it by clear().
 */
public final class DirectedGraph<T> {
    public final Queue<ArrayList<T>> listPool = new SimplePool<>(10);
    public final SimpleArrayMap<T, ArrayList<T>> graph = new SimpleArrayMap<>();
    public final ArrayList<T> sorted = new ArrayList<>();
    public final HashSet<T> visited = new HashSet<>();

    /**
     * Add a node to the graph.
     *
     * @param node Node to be added
     */
    public void addNode(T node) {
        if (!graph.containsKey(node)) {
            graph.put(node, null);
        }
    }

    /**
     * Adds an outgoing edge from node to edge.
     *
     * @param node Node to add outgoing edge from
     * @param edge Node to add outgoing edge to
     */
    public void addEdge(T node, T edge) {
        // Both ends must already have been added with addNode.
        if (!graph.containsKey(node) || !graph.containsKey(edge)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before"
                    + " being added as an edge");
        }

        ArrayList<T> nodeEdges = graph.get(node);
        if (nodeEdges == null) {
            nodeEdges = obtainList();
            graph.put(node, nodeEdges);
        }
        // Duplicates are not checked, so adding the same edge twice stores it twice.
        nodeEdges.add(edge);
    }

    public final ArrayList<T> obtainList() {
        ArrayList<T> list = listPool.take();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public final void returnToPool(ArrayList<T> list) {
        // Lists are cleared before pooling, so a reused list starts empty.
        list.clear();
        listPool.offer(list);
    }

    /**
     * Clears the graph only, the list pool is upheld.
     */
    public void clear() {
        for (int i = 0, count = graph.size(); i < count; i++) {
            final ArrayList<T> edges = graph.valueAt(i);
            if (edges != null) {
                returnToPool(edges);
            }
        }
        graph.clear();
    }

    /**
     * @return The list of nodes which have edges directed at the given node, or null if there are none.
     */
    public List<T> getIncoming(T node) {
        // Scans every node's edge list, so the cost grows with the total number of edges. Returns
        // null rather than an empty list.
        ArrayList<T> incomingEdges = null;
        for (int i = 0, size = graph.size(); i < size; i++) {
            final ArrayList<T> edges = graph.valueAt(i);
            if (edges != null && edges.contains(node)) {
                if (incomingEdges == null) {
                    incomingEdges = new ArrayList<>();
                }
                incomingEdges.add(graph.keyAt(i));
            }
        }
        return incomingEdges;
    }

    /**
     * @return Whether or not the given node has any incoming edges.
     */
    public boolean hasIncoming(T node) {
        for (int i = 0, size = graph.size(); i < size; i++) {
            final ArrayList<T> edges = graph.valueAt(i);
            if (edges != null && edges.contains(node)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return The list of nodes which the given node has edges directed to.
     */
    public List getEdges(T node) {
        // Returns null for a node without outgoing edges.
        return graph.get(node);
    }

    /**
     * @return Whether the graph contains the given node
     */
    public boolean contains(T node) {
        return graph.containsKey(node);
    }

    /**
     * Depth-first visit. visited holds only the current path because nodes are removed on return,
     * so meeting one again means a cycle. Each node is appended after everything it points to;
     * edges A→B and B→C sort to C, B, A.
     */
    public final void visit(T node, ArrayList<T> sortedNodes, HashSet<T> visited) {
        // Nodes already placed are skipped, so a target shared by several nodes appears once.
        final boolean duplicate = sortedNodes.contains(node);
        if (duplicate) {
            return;
        }

        if (visited.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        visited.add(node);

        final ArrayList<T> outgoingEdges = graph.get(node);
        if (outgoingEdges != null) {
            for (int i = 0, size = outgoingEdges.size(); i < size; i++) {
                final T outgoingNode = outgoingEdges.get(i);
                visit(outgoingNode, sortedNodes, visited);
            }
        }

        visited.remove(node);
        sortedNodes.add(node);
    }

    /**
     * Returns a topologically sorted list view of the nodes in the graph or throws a
     * RuntimeException if the graph is cyclical. Outgoing edges point towards nodes
     * that appear *later* in the list.
     * <p>
     * The returned list is reused by the next call, and this method is not thread safe.
     *
     * @return A list of topologically sorted nodes in the graph.
     */
    public ArrayList<T> topologicalSort() {
        sorted.clear();
        visited.clear();
        // Every node is tried as a start, so unconnected nodes are included as well.
        for (int i = 0, size = graph.size(); i < size; i++) {
            visit(graph.keyAt(i), sorted, visited);
        }
        return sorted;
    }

}
