function num = match(image1, image2, distRatio)
% MATCH  Matches the SIFT keys of two image files and shows the two images side by side, with a
%   line joining each matched pair. A key of image1 matches its nearest key in image2 when that
%   distance is less than distRatio times the distance to the second nearest.
if ischar(distRatio)
  distRatio = str2double(distRatio);  % from the command line
end
[im1, des1, loc1] = sift(image1);
[im2, des2, loc2] = sift(image2);

pairs = zeros(0, 2);
if size(des2, 1) > 0
  % the descriptors are of unit length, so the squared distance is 2 - 2 * their dot product
  [dist, nearest] = sort(sqrt(max(2 - 2 * des1 * des2', 0)), 2);
  dist(:, end + 1) = Inf;  % a lone key of image2 has no second nearest
  keys = find(dist(:, 1) < distRatio * dist(:, 2));
  pairs = [keys, nearest(keys, 1)];
end

both = zeros(max(rows(im1), rows(im2)), columns(im1) + columns(im2));
both(1:rows(im1), 1:columns(im1)) = im1;
both(1:rows(im2), columns(im1) + 1:end) = im2;
figure;
imshow(both);
hold on;
for k = 1:rows(pairs)
  a = loc1(pairs(k, 1), :);
  b = loc2(pairs(k, 2), :);
  line([a(2), b(2) + columns(im1)], [a(1), b(1)], 'color', 'c');
end
hold off;
drawnow;

num = rows(pairs);
printf('Found %d matches.\n', num);
end
