/*
 * Layout strategy: visit sizes a container and its children.
 */
package unnamed;

public interface LayoutVisitor {

	void visit(Container element);
}
