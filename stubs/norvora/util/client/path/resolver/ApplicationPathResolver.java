/*
 * Stand-in of the Norvora web client (the host): the interface of the
 * resolvers that the client mounts under an application path; each is handed
 * the rest of the path, step 0 being the action.
 */
package norvora.util.client.path.resolver;

import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;

/**
 * Answers the AJAX requests made under its mount.
 */
public interface ApplicationPathResolver {

  Object getRaw(Path path) throws DataAccessException;

  default String get(Path path) throws DataAccessException {
    return getRaw(path).toString();
  }

  /**
   * @return the fewest steps a path must have.
   */
  default int getMinimumPathSize() {
    return 1;
  }
}
