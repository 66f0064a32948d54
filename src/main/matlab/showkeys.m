function showkeys(image, locs)
% SHOWKEYS  Shows an image with an arrow for each key, from its location, as long as six times its
%   scale and turned to its orientation. locs: K x 4, each row [row, column, scale, orientation].
if ischar(image)
  image = imread(image);  % from the command line, a file name
end
if ischar(locs)
  locs = str2num(locs);  % from the command line, such as "[40 60 4 0; 80 100 6 1.5]"
end

figure;
imshow(image);
hold on;
arrow = [0 1 0.85 1 0.85; 0 0 0.1 0 -0.1];  % along the x axis, with its head
for k = 1:rows(locs)
  a = locs(k, 4);
  p = 6 * locs(k, 3) * [cos(a) -sin(a); sin(a) cos(a)] * arrow;
  line(locs(k, 2) + p(1, :), locs(k, 1) + p(2, :), 'color', 'c');
end
hold off;
drawnow;
end
